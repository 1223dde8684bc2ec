/*
	Stand-in for the console server of the remote DOS machine, which can't
	be had here. It holds an 80 x 25 screen with a prompt, and writes onto it
	the keys it receives, speaking the server side of the protocol that
	inet.DosConsole reads. It runs no command.

	java stubs/DosConsoleServer.java [port]		(port 81 when none is given)
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class DosConsoleServer implements Runnable {
	static final int COLS= 80, ROWS= 25, CELLS= COLS*ROWS;
	static final byte[] PROMPT= "C:\\>".getBytes();

	Socket s;
	OutputStream os;
	// the screen, a character and an attribute for each cell
	byte[] chars= new byte[CELLS], atrs= new byte[CELLS];
	// the client's write position, the cursor, and where the typed line starts
	int pos, cur, start;

	public static void main(String[] args) throws IOException {
		ServerSocket ss= new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 81);
		System.out.println("DosConsoleServer stand-in on port "+ ss.getLocalPort());
		while (true)
			new Thread(new DosConsoleServer(ss.accept())).start();
	}

	DosConsoleServer(Socket s) { this.s= s; }

	public void run() {
		try {
			os= s.getOutputStream();
			DataInputStream in= new DataInputStream(new BufferedInputStream(s.getInputStream()));
			byte[] info= "DosConsoleServer stand-in".getBytes();
			send('i', info.length, info);
			send('o', -1, (byte) COLS, (byte) ROWS);
			pattern(0, CELLS);
			prompt();
			caret();
			while (true) {
				// KEYPRESS: scan code, character
				if ('k' != in.readUnsignedByte())
					continue;
				in.readUnsignedByte();
				key(in.readUnsignedByte());
				caret();
			}
		} catch (IOException e) {
			// the client has gone
		} finally {
			try { s.close(); } catch (IOException e) {}
		}
	}

	void key(int c) throws IOException {
		if (0x0d == c) {
			cur= (cur/COLS+ 1)*COLS;
			if (CELLS == cur)
				scroll();
			prompt();
		} else if (0x08 == c) {
			if (cur > start) {
				chars[--cur]= ' ';
				cell(cur);
			}
		} else if (c >= 0x20) {
			chars[cur]= (byte) c;
			atrs[cur]= 7;
			cell(cur++);
			if (CELLS == cur)
				scroll();
		}
	}

	/** writes the prompt at the cursor, where the typed line then starts */
	void prompt() throws IOException {
		moveTo(cur);
		byte[] b= new byte[PROMPT.length+ 1];
		b[0]= 7;
		System.arraycopy(PROMPT, 0, b, 1, PROMPT.length);
		send('a', PROMPT.length, b);
		System.arraycopy(PROMPT, 0, chars, cur, PROMPT.length);
		pos= start= cur+= PROMPT.length;
	}

	/** moves the screen up a line, and clears the bottom line */
	void scroll() throws IOException {
		System.arraycopy(chars, COLS, chars, 0, CELLS- COLS);
		System.arraycopy(atrs, COLS, atrs, 0, CELLS- COLS);
		moveTo(0);
		send('s', CELLS- COLS, (byte) 1);
		pos= CELLS- COLS;
		pattern(pos, COLS);
		cur-= COLS;
		start-= COLS;
	}

	/** clears count cells from from */
	void pattern(int from, int count) throws IOException {
		for (int i= from; i<from+ count; i++) {
			chars[i]= ' ';
			atrs[i]= 7;
		}
		moveTo(from);
		send('p', count, (byte) ' ', (byte) 7);
		pos+= count;
	}

	/** sends the cell at at */
	void cell(int at) throws IOException {
		moveTo(at);
		send('d', 1, chars[at], atrs[at]);
		pos= at+ 1;
	}

	void moveTo(int p) throws IOException {
		int d= (p- pos+ CELLS)%CELLS;
		if (d > 0)
			send('m', d);
		pos= p;
	}

	void caret() throws IOException {
		send('c', -1, (byte) (cur%COLS), (byte) (cur/COLS));
	}

	/**
		sends one message in one write: the type, lower case with a one-byte
		size, upper case with a two-byte one, no size when it is -1, the body
	 */
	void send(char type, int size, byte... body) throws IOException {
		ByteArrayOutputStream b= new ByteArrayOutputStream();
		if (size < 256) {
			b.write(type);
		} else {
			b.write(type & ~0x20);
			b.write(size>>8);
		}
		if (size >= 0)
			b.write(size);
		b.write(body);
		os.write(b.toByteArray());
	}
}
