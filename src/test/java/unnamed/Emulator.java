/*
 * Builds one emulator context for every test: it reads the Headless instance's private context
 * field, sets it up with in-memory record stores and the default device, and only then makes the
 * game's MIDlet. canvas() gives a fresh canvas over that single MIDlet, as a restart would.
 * clearStores empties the record stores between tests. get and set read and write a private field
 * by reflection.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The emulator's context without its window, in-memory record stores, and the game's
 * MIDlet, made once: resources load through the current MIDlet's class.
 */
final class Emulator {

	private static QuizMidlet midlet;

	static synchronized QuizCanvas canvas() {
		return new QuizCanvas(midlet());
	}

	private static synchronized QuizMidlet midlet() {
		try {
			if (midlet == null) {
				Field field = Headless.class.getDeclaredField("emulator");
				field.setAccessible(true);
				Common common = (Common) field.get(new Headless());
				// "--rms memory" keeps record stores in memory, so only clearStores empties them
				// between tests.
				common.initParams(new ArrayList(Arrays.asList("--rms", "memory")), new DeviceEntry("Default device", null,
						"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
				midlet = new QuizMidlet();
			}
			return midlet;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Deletes every record store: profiles, saved game, ranking and options. */
	static void clearStores() {
		// Makes sure the emulator context exists before the RecordStore calls.
		midlet();
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			try {
				RecordStore.openRecordStore(names[i], false).closeRecordStore();
				RecordStore.deleteRecordStore(names[i]);
			} catch (RecordStoreException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static Object get(Object target, String name) {
		try {
			// getDeclaredField finds only fields declared by the target's own class, not inherited
			// ones.
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object target, String name, Object value) {
		try {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
