package inet;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
	Terminal emulator for a remote DOS console.
	<p>
	@see Emul#Emul
 */
public class DosConsole extends Emul {
	// used for coding and decoding of atrs from host
	protected static final byte
		BLINK=		(byte) 0x80,
		INTENSE=			0x08,
		RED=				0x04,
		GREEN=				0x02,
		BLUE=				0x01;

	protected static Color[] dosColors= new Color[16];

	static {
		int r, g, b;
		boolean intense;
		// colors mapped to the default ones of DOS
		for (int i=0; i<16; i++) {
			intense= (i&INTENSE)!=0;
			// Bit 3 brightens the color. A set color bit gives 0xC8, or 0xFF if intense; an unset
			// bit gives 0, or 0x54 if intense. Index 12 gives (0xFF, 0x54, 0x54).
			r= (i&RED)!=0?intense?0xFF:0xC8:intense?0x54:0;
			g= (i&GREEN)!=0?intense?0xFF:0xC8:intense?0x54:0;
			b= (i&BLUE)!=0?intense?0xFF:0xC8:intense?0x54:0;
			dosColors[i]= new Color(r, g, b);
		}
	}
	/*
		properties and constants for connections etc
	 */
	public final static byte 
		// server to client
		T_SERINFO=		0x69,
		T_SCREENSIZE=	0x6F,
		T_SCROLL=		0x73,
		T_MOVE=			0x6D,
		T_CARET=		0x63,
		T_DATA=			0x64,	// only for inet- atrs come on grouped
			T_PATTERN=	0x70,
			T_ATRPATTERN=0x61,
		// bitflag
		LOWERCASE=		0x20, 
			// if not set, 2 bytes is used to specify size
		// client to server
		KEYPRESS=		0x6B,
		SHIFSTATE=		0x73,
		REFRESH=		0x72,	// client request all data
		REBOOT=			0x62;	// client request for server to restart

	Constants keymap;
	protected long readcount= 0;

	protected void clearBufs() {
		for (int i=0; i<screenbytes; i++) {
			data[i]= ' ';
			atrs[i]= 0x7;
		}
	}

	public DosConsole(Container parent, String host, int port, Constants keymap, Frame conFrame) throws IOException {
		this(parent, keymap, conFrame);
		openCon(host, port);
	}
	
	public DosConsole(Container parent, Socket s, Constants keymap, Frame conFrame) throws IOException {
		this(parent, keymap, conFrame);
		openCon(s);
	}

	public DosConsole(Container parent, Constants keymap, Frame conFrame) {
		super(parent, null, conFrame);
		this.keymap= keymap;
	}

	protected void readLoop() {
		InputStream is= this.is;
		byte[] rb= new byte[screenbytes*2];
		char ctemp;
		byte temp;
		int k, tot, i;
		while (true) {
			try {
				while (bufP>=screenbytes) {
					bufP-=screenbytes;
				}
				readcount++;
				// Setting the 0x20 bit folds upper-case command letters onto the lower-case cases,
				// so 'D' and 'd' both reach T_DATA, while k keeps the original case for getSize.
				// Since -1 | 0x20 is still -1, end of stream still matches.
				switch ((k= is.read()) | LOWERCASE) {
					case -1:
						// end of stream
						throw(new IOException("Closed"));
					case T_CARET:
						readAll(rb, 2);
						setCaret(rb[0], rb[1]);
						break;
					case T_DATA:
						// Data arrives as character and attribute byte pairs, so a size of 3 means
						// 6 bytes.
						tot= getSize(k)*2;
						readAll(rb, tot);
						for (i=0; i<tot; ) {
							data[bufP]= Emul.ASCII[rb[i++]&0xFF];
							atrs[bufP++]= (char) rb[i++];
						}
						invalRegion(bufP-tot/2, bufP);
						break;
					case T_PATTERN:
						tot= (i= getSize(k))+ bufP;
						readAll(rb, 2);
						ctemp= Emul.ASCII[rb[0]&0xFF];
						temp= rb[1];
						while (bufP<tot) {
							data[bufP]= ctemp;
							atrs[bufP++]= (char) temp;
						}
						invalRegion(bufP-i, bufP);
						break;
					case T_ATRPATTERN:
						// One attribute byte comes first, then size characters that all share it.
						tot= getSize(k)+ 1;
						readAll(rb, tot);
						temp= rb[0];
						for (i= 1; i<tot; ) {
							data[bufP]= Emul.ASCII[rb[i++]&0xFF];
							atrs[bufP++]= (char) temp;
						}
						invalRegion(bufP-tot, bufP);
						break;
					case T_MOVE:
						bufP+= getSize(k);
						break;
					case T_SCROLL:
						tot= getSize(k);
						// The line offset is a signed byte times cols: -1 on an 80-column screen
						// copies from 80 cells back.
						i= (byte) is.read()*cols;
						readcount++;
						System.arraycopy(data, bufP+i, data, bufP, tot);
						System.arraycopy(atrs, bufP+i, atrs, bufP, tot);
						moIn(tot);
						break;
					case T_SCREENSIZE:
						readAll(rb, 2);
						setSizes(rb[0], rb[1]);
						break;
					case T_SERINFO:
						// server info is read and skipped
						tot= getSize(k);
						readAll(rb, tot);
						break;
					default:
						// unknown commands are ignored
						break;
				}
			} catch (Exception e) {
				closeCon();
				return;
			}
		}
	}
		
	public void actionPerformed(ActionEvent e) {
	}

	/**
		reads length bytes into ar, throws exception if not enough was read

		@param length the number of bytes that should be read
	 */
	private void readAll(byte[] ar, int length) throws IOException {
		int i, n= 0;
		readcount += length;
		while (n<length && (i= is.read(ar, n, length- n))>0)
			n+= i;
		if (n != length) {
			throw(new IOException("Closing- couldnt read all, only "+
				n+ " of "+ length+
				", available:"+
				is.available()));
		}
	}

	protected boolean keyPress(int mod, int key) {
		int[] i;
		try {
			i= keymap.getIntArray(""+mod+"+"+key);
			// Without a mapping of at least two values, modifier byte 0 and the key code cut to a
			// byte are sent.
			if (null==i || i.length<2) {
				i= new int[2];
				i[1]= key;
			}
			byte[] b= { KEYPRESS, (byte) i[0], (byte) i[1]	};
			os.write(b);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void moIn(int vec) {
		bufP+= vec;
		invalRegion(bufP-vec, bufP);
		while (bufP>=screenbytes)
			bufP-= screenbytes;
	}
	
	private int getSize(int type) throws IOException {
		// A lower-case command has one size byte, 0..255. An upper-case one has two bytes, high
		// byte first, so 0x01 0x40 gives 320.
		if ((type & LOWERCASE)!=0) {
			readcount++;
			return is.read();
		} else {
			readcount+=2;
			return (is.read()<<8)+is.read();
		}
	}
	
	protected void setColors(Graphics fg, Graphics bg, char atr) {
		// locate colors accoriding to atr
		fg.setColor(dosColors[atr&0xF]);
		// The background uses bits 4-6 only. Bit 7 is blink, which swaps the colors while blinkon
		// is set.
		bg.setColor(dosColors[atr>>>4&0x7]);
		// reversedBlink?
		if (blinkon && (atr&BLINK)!=0) {
			Color ftemp= fg.getColor();
			fg.setColor(bg.getColor());
			bg.setColor(ftemp);
		}
	}

	protected static boolean isAtrBlink(byte atr) {
		if ((atr&BLINK)==0)
			return false;
		else
			return true;
	}
}
