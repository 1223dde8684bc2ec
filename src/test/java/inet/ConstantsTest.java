/*
 * Checks the settings class against a settings file in a temporary folder: values typed as ints,
 * booleans and int arrays, a group read by its prefix, and a save written back to the same file.
 * It also checks that a save whose file dialog is closed unanswered fails, and that a missing
 * settings resource falls back to defaults.
 */
package inet;

import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConstantsTest {
	@Rule
	public TemporaryFolder tmp= new TemporaryFolder();

	@Test
	public void fileSettingsTypedAndSavedBack() throws Exception {
		File f= tmp.newFile("settings");
		// Cols is written as 0x50 and expected as 80, and "1e 61" is expected as 0x1e, 0x61, so
		// array items are read as hex separated by spaces.
		Files.write(f.toPath(), "Screen.cols=0x50\nScreen.rows=30\nflag=0\nkeys=1e 61\n".getBytes());
		URL base= tmp.getRoot().toURI().toURL();
		Constants c= new Constants(base, "settings");
		assertEquals(80, c.getI(Constants.Screen_cols));
		assertFalse(c.getB("flag"));
		assertArrayEquals(new int[] { 0x1e, 0x61 }, c.getIntArray("keys"));
		Constants g= c.getGroup("Screen");
		assertEquals(30, g.getI("rows"));
		// Fontsize is not in the file, so the 13 expected here comes from the defaults through the
		// group.
		assertEquals(13, g.getI("fontsize"));
		c.setI(Constants.Screen_rows, 25);
		// A null frame is expected to save without a dialog, returning 0, into the file it was
		// read from, as the re-read value 25 shows.
		assertEquals(0, c.save((Frame) null));
		assertEquals(25, new Constants(base, "settings").getI(Constants.Screen_rows));
	}

	@Test
	public void cancelledSaveDialogFails() throws Exception {
		// hides the dialog until save returns, as it may be hidden before it waits
		Thread user= new Thread(() -> {
			try {
				while (true) {
					for (Window w : Window.getWindows())
						if (w instanceof FileDialog && w.isDisplayable())
							w.setVisible(false);
					Thread.sleep(50);
				}
			} catch (InterruptedException e) {}
		});
		user.start();
		assertEquals(-1, new Constants().save(new Frame()));
		user.interrupt();
	}

	@Test
	public void missingFallsBackToDefaults() {
		Constants c= new Constants("/missing");
		assertEquals(24, c.getI(Constants.Screen_rows));
		assertEquals(7, c.getI("nokey", 7));
		assertNull(c.getIntArray("nokey"));
	}
}
