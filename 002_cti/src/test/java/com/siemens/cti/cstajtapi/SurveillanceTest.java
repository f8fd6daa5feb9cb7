package com.siemens.cti.cstajtapi;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.TimerTask;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.varia.NullAppender;
import org.junit.After;
import org.junit.Test;

/**
 * A provider got with ";jtapiDebug=true" snapshots the devices it hands out and writes the raw
 * CSTA XML to jtapi-debug.log in the working directory.
 */
public class SurveillanceTest extends SwitchTestCase {

	private static final File LOG = new File("jtapi-debug.log");

	protected String connectString() {
		return super.connectString() + ";jtapiDebug=true";
	}

	@After
	public void removeDebugLog() {
		Appender file = Logger.getRootLogger().getAppender("fileLogger");
		Logger.getRootLogger().removeAppender(file);
		file.close();
		Logger.getRootLogger().addAppender(new NullAppender());
		LOG.delete();
	}

	@Test
	public void eachAddressHandedOutIsSnapshotIntoTheDebugLog() throws Exception {
		fProvider.getAddress("300");
		fProvider.getTerminal("301");
		int snapshots300 = snapshots("300");
		int snapshots301 = snapshots("301");
		// The timer's first run comes after 120 s; run the task as the timer would.
		Field field = ProviderImpl.class.getDeclaredField("fSurveillanceTask");
		field.setAccessible(true);
		TimerTask task = (TimerTask) field.get(fProvider);
		task.cancel();
		task.run();
		assertEquals(snapshots300 + 1, snapshots("300"));
		assertEquals(snapshots301 + 1, snapshots("301"));
	}

	/**
	 * The number of SnapshotDevice requests the client sent for the device, in the debug log (the
	 * switch stand-in logs what it receives there too).
	 */
	private int snapshots(String aDevice) throws Exception {
		return new String(Files.readAllBytes(LOG.toPath())).split("\\|->\\|[^\n]*\">" + aDevice + "</snapshotObject>", -1).length - 1;
	}
}
