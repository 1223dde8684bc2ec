/*
 * Runs the applet in a frame, as its host would, against a server socket on the applet's fixed
 * port. It checks that start connects, that a pressed key reaches the host as a keypress message,
 * and that stop closes the connection and takes the console off the applet.
 */
package inet;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import org.junit.Test;

/**
	The applet in a frame, as its host starts it; needs a display, and root
	for port 81.
 */
public class DosConsoleAppletTest {
	@Test
	public void startConnectsSendsKeysAndStopCloses() throws Exception {
		// The try-with-resources closes the listening socket even when an assertion fails.
		try (ServerSocket host= new ServerSocket(DosConsoleApplet.SERV_PORT)) {
			DosConsoleApplet a= new DosConsoleApplet();
			a.setStub(new AppletStub() {
				public boolean isActive() { return true; }
				public URL getDocumentBase() { return getCodeBase(); }
				public URL getCodeBase() {
					try {
						return new URL("http://localhost/");
					} catch (MalformedURLException e) {
						return null;
					}
				}
				public String getParameter(String name) { return null; }
				public AppletContext getAppletContext() { return null; }
				public void appletResize(int width, int height) {}
			});
			Frame f= new Frame();
			f.add(a);
			f.setVisible(true);
			a.init();
			a.start();
			Socket peer= host.accept();
			peer.setSoTimeout(5000);
			// The event goes through dispatchEvent so it passes processKeyEvent like a real key
			// press; 'k', 0x20, 'd' is the keypress type, a scan code and the character.
			a.d.dispatchEvent(new KeyEvent(a.d, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_D, 'd'));
			byte[] b= new byte[3];
			DataInputStream in= new DataInputStream(peer.getInputStream());
			in.readFully(b);
			assertArrayEquals(new byte[] { 'k', 0x20, 'd' }, b);
			a.stop();
			// Read returning -1 shows the applet closed its end; no components left shows the
			// console was removed.
			assertEquals(-1, in.read());
			assertEquals(0, a.getComponentCount());
			f.dispose();
		}
	}
}
