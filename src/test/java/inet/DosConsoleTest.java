/*
 * Drives DosConsole from a loopback server socket that plays the DOS host: the test writes
 * protocol messages and checks the screen, the attributes and the caret they produce. It also
 * sends keys and checks the bytes that arrive, and reads blinking colours. Most tests end the
 * host's output so the console closes, which guarantees its reading thread has stopped before the
 * screen is inspected.
 */
package inet;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
	DosConsole against a loopback socket playing the DOS host.
 */
public class DosConsoleTest {
	ServerSocket host;
	Socket peer;
	DosConsole d;

	@Before
	public void connect() throws Exception {
		// Port 0 picks a free port; the console connects in its constructor, before accept, since
		// the pending connection waits in the backlog.
		host= new ServerSocket(0);
		d= new DosConsole(new Panel(), "localhost", host.getLocalPort(), new Constants("/keymap"), null);
		peer= host.accept();
		peer.setSoTimeout(5000);
	}

	@After
	public void close() throws Exception {
		d.closeCon();
		peer.close();
		host.close();
	}

	/** sends the bytes as the host, and waits for the console to close */
	private void hostSends(int... b) throws Exception {
		byte[] m= new byte[b.length];
		for (int i=0; i<b.length; i++)
			m[i]= (byte) b[i];
		peer.getOutputStream().write(m);
		// End of stream makes the console close its socket, so waiting for isClosed means every
		// sent message has been handled.
		peer.shutdownOutput();
		waitFor(d.sock::isClosed);
	}

	/** waits up to five seconds for the condition to hold */
	private static void waitFor(BooleanSupplier c) throws Exception {
		// 100 tries of 50 ms give the five seconds.
		for (int i=0; i<100 && !c.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(c.getAsBoolean());
	}

	@Test
	public void screenDrawnUntilHostCloses() throws Exception {
		// Worked trace on the 10 x 4 screen of 40 cells: the pattern fills all 40 with '.' and
		// 0x17, and the position wraps back to 0, where ABC gets 0x1e; x and the block then fill
		// cells 3 and 4; move 5 reaches 10 for y; move 9 reaches 20, where the scroll makes row 2
		// a copy of row 1; the caret at column 2, row 3 is 3*10+2 = 32.
		hostSends('i', 3, 'd', 'o', 's',	// T_SERINFO
			'o', 10, 4,						// T_SCREENSIZE 10 x 4
			'P', 0, 40, '.', 0x17,			// T_PATTERN, two-byte size
			'a', 3, 0x1e, 'A', 'B', 'C',	// T_ATRPATTERN
			'd', 2, 'x', 0x70, 0xdb, 0x07,	// T_DATA
			'm', 5,							// T_MOVE to row 1
			'd', 1, 'y', 0x07,
			'm', 9,							// row 2
			's', 10, 0xff,					// T_SCROLL a line down
			'c', 2, 3);						// T_CARET
		assertEquals(40, d.screenbytes);
		assertEquals("ABCx\u2588....."+ "y........."+ "y........."+ "..........",
			new String(d.data));
		assertEquals(0x1e, d.atrs[2]);
		assertEquals(0x70, d.atrs[3]);
		assertEquals(0x07, d.atrs[20]);
		assertEquals(0x17, d.atrs[39]);
		assertEquals(32, d.caret);
	}

	@Test
	public void messageCutShortCloses() throws Exception {
		// The message announces five cells but carries one, so the console closes without writing
		// it and cell 0 keeps its cleared space.
		hostSends('d', 5, 'x', 0x07);
		assertEquals(' ', d.data[0]);
	}

	@Test
	public void messageInPiecesRead() throws Exception {
		// The first write holds only one of the two cells announced; the sleep lets the console
		// read it before the rest arrives, showing that a message split across reads is joined.
		peer.getOutputStream().write(new byte[] { 'd', 2, 'x', 0x07 });
		Thread.sleep(200);
		hostSends('y', 0x07);
		assertEquals("xy", new String(d.data, 0, 2));
	}

	@Test
	public void keysSentThroughKeymap() throws Exception {
		// With the keymap resource, A is expected as scan code 0x1e with 'a' and 1 as scan code 0
		// with '1'.
		d.keyPress(0, KeyEvent.VK_A);
		d.keyPress(0, KeyEvent.VK_1);
		byte[] b= new byte[6];
		new DataInputStream(peer.getInputStream()).readFully(b);
		assertArrayEquals(new byte[] { 'k', 0x1e, 'a', 'k', 0, '1' }, b);
	}

	@Test
	public void colorsOfAttributeBlinkingWhileConnected() throws Exception {
		BufferedImage i= new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics fg= i.createGraphics(), bg= i.createGraphics();
		Color yellow= new Color(0xff, 0xff, 0x54), blue= new Color(0, 0, 0xc8);
		// Attribute 0x9e has the high bit set, so its colours depend on blinkon, which the timer
		// started by the connection flips every 500 ms: yellow on blue while off, swapped while
		// on.
		waitFor(() -> !d.blinkon);
		d.setColors(fg, bg, (char) 0x9e);
		assertEquals(yellow, fg.getColor());
		assertEquals(blue, bg.getColor());
		waitFor(() -> d.blinkon);
		d.setColors(fg, bg, (char) 0x9e);
		assertEquals(blue, fg.getColor());
		assertEquals(yellow, bg.getColor());
	}
}
