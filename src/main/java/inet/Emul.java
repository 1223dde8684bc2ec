package inet;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

/**
	Base of the Inet terminal emulators: a component showing a screen of
	characters, each with an attribute, that a connection to a host fills.
	<p>
	The subclass reads the connection in readLoop(), paints attributes in
	setColors() and sends the keys pressed in keyPress().
 */
public abstract class Emul extends Canvas implements Runnable {
	/** code page 437, byte to char */
	static char[] ASCII;

	static {
		// Every byte value decoded through IBM437, so a host byte b, taken unsigned, shows as
		// ASCII[b]. This gives 256 chars because the charset has one byte per char.
		byte[] b= new byte[256];
		for (int i=0; i<256; i++)
			b[i]= (byte) i;
		ASCII= new String(b, Charset.forName("IBM437")).toCharArray();
	}

	// the screen, a character and an attribute for each cell
	char[] data, atrs;
	int screenbytes, cols, bufP, caret;
	boolean blinkon;

	InputStream is;
	OutputStream os;
	Socket sock;
	private Timer blink;
	private FontMetrics fm;

	/**
		creates the screen, sized and set in the font of the settings,
		and adds it to its parent

		@param parent the container to show the screen in
		@param settings the settings, or null for the defaults
		@param conFrame the frame the screen sits in, may be null
	 */
	public Emul(Container parent, Constants settings, Frame conFrame) {
		if (null == settings)
			settings= new Constants();
		setFont(new Font(settings.getS(Constants.F_FACE), Font.PLAIN,
			settings.getI(Constants.F_SIZE)));
		// This must be set before setSizes, since the repaint and validate there ask
		// getPreferredSize and invalRegion for cell sizes.
		fm= getFontMetrics(getFont());
		enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
		// The screen must be in its parent before setSizes, which calls getParent().validate().
		parent.add(this);
		// The byte cast keeps only 0 to 127 columns or rows intact. Zero columns makes
		// invalRegion, paint and getPreferredSize divide by zero.
		setSizes((byte) settings.getI(Constants.Screen_cols),
			(byte) settings.getI(Constants.Screen_rows));
	}

	void openCon(String host, int port) throws IOException {
		openCon(new Socket(host, port));
	}

	/**
		takes the streams of the socket, and starts reading it and blinking

		@param s the connected socket
	 */
	void openCon(Socket s) throws IOException {
		sock= s;
		is= new BufferedInputStream(s.getInputStream());
		os= s.getOutputStream();
		new Thread(this).start();
		(blink= new Timer(true)).schedule(new TimerTask() {
			public void run() {
				// A local copy, so a setSizes on another thread cannot swap the array during the
				// loop.
				char[] atrs= Emul.this.atrs;
				blinkon= !blinkon;
				for (int i=0; i<atrs.length; i++)
					if ((atrs[i]&0x80)!=0)
						invalRegion(i, i+1);
			}
		}, 500, 500);
	}

	public void run() { readLoop(); }

	void closeCon() {
		try {
			// Before openCon, sock is null and the exception is swallowed. Blinking is cancelled
			// only when the socket closes without throwing.
			sock.close();
			blink.cancel();
		} catch (Exception e) {
			// if this causes an exception, it's not important to us!
		}
	}

	/**
		closes the connection, and takes the screen off its parent
	 */
	void close() {
		closeCon();
		getParent().remove(this);
	}

	/**
		gives the screen a new size, cleared, writing from its start

		@param cols the number of columns
		@param rows the number of rows
	 */
	void setSizes(byte cols, byte rows) {
		screenbytes= cols*rows;
		data= new char[screenbytes];
		atrs= new char[screenbytes];
		this.cols= cols;
		clearBufs();
		bufP= 0;
		invalidate();
		getParent().validate();
		repaint();
	}

	void setCaret(byte col, byte row) {
		invalRegion(caret, caret+1);
		// For example, column 2 and row 3 on 10 columns give cell 32. Both the old and the new
		// cell are repainted.
		caret= row*cols+ col;
		invalRegion(caret, caret+1);
	}

	/**
		repaints the rows of the cells from index from up to to
	 */
	void invalRegion(int from, int to) {
		int h= fm.getHeight();
		// The end is exclusive. Whole rows are repainted across the full width: with 10 columns,
		// cells 12 to 25 repaint rows 1 and 2.
		repaint(0, from/cols*h, getWidth(), ((to-1)/cols- from/cols+ 1)*h);
	}

	public Dimension getPreferredSize() {
		// The cell width is taken from 'W', which only fits a font with fixed widths.
		return new Dimension(cols*fm.charWidth('W'), screenbytes/cols*fm.getHeight());
	}

	/**
	 * Nothing is cleared first, since paint fills the background of every cell.
	 */
	public void update(Graphics g) { paint(g); }

	public void paint(Graphics g) {
		char[] data= this.data, atrs= this.atrs;
		int w= fm.charWidth('W'), h= fm.getHeight(), x, y;
		// Two copies, so setColors can leave one color on each without resetting the other.
		Graphics fg= g.create(), bg= g.create();
		for (int i=0; i<data.length; i++) {
			x= i%cols*w;
			y= i/cols*h;
			setColors(fg, bg, atrs[i]);
			bg.fillRect(x, y, w, h);
			fg.drawChars(data, i, 1, x, y+ fm.getAscent());
			// The caret is a two-pixel bar at the foot of its cell.
			if (i == caret)
				fg.fillRect(x, y+ h- 2, w, 2);
		}
		fg.dispose();
		bg.dispose();
	}

	protected void processKeyEvent(KeyEvent e) {
		if (KeyEvent.KEY_PRESSED == e.getID())
			keyPress(e.getModifiers(), e.getKeyCode());
		super.processKeyEvent(e);
	}

	protected void processMouseEvent(MouseEvent e) {
		if (MouseEvent.MOUSE_PRESSED == e.getID())
			requestFocus();
		super.processMouseEvent(e);
	}

	protected abstract void clearBufs();
	protected abstract void readLoop();
	protected abstract boolean keyPress(int mod, int key);
	protected abstract void setColors(Graphics fg, Graphics bg, char atr);
}
