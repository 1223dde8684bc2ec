/*
 * Connects a DosConsole to the applet's own host on SERV_PORT when started and closes it on stop;
 * init first seeks an enclosing Frame, which start passes on (null if none).
 */
package inet;

import java.applet.Applet;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;

public class DosConsoleApplet extends Applet {
	DosConsole d;
	Frame conFrame;

	public final static int SERV_PORT= 81;

	public void stop() {
		if (null != d)
			d.close();
	}

	public void destroy() {
	}

	public void start() {
		try {
			d= new DosConsole(this, getCodeBase().getHost(),
				SERV_PORT, new Constants("/keymap"), conFrame);
		} catch (Exception e) {
			// On any failure to connect, the applet's contents become the default host-not-found
			// message.
			removeAll();
			add(new Label(new Constants().getS(Constants.Mes_HostNotFound)));
			validate();
		}
    }

	public void init() {
		Container c= this;
		do {
			if (c instanceof Frame) {
				conFrame= (Frame) c;
				break;
			}
		} while (null != (c= c.getParent()));
	}
}
