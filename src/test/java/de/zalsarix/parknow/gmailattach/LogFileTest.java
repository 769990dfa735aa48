package de.zalsarix.parknow.gmailattach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;
import de.zalsarix.parknow.service.AppProcess;
import de.zalsarix.parknow.service.ServiceHub;

/**
 * The app's log lines land in files/log/last.log, the file InternalFileProvider hands out.
 */
@RunWith(RobolectricTestRunner.class)
public class LogFileTest {

	@Test
	public void logLinesLandInTheFileTheProviderServes() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// Logging is set up once a process; here it is set up again for this test's application.
		final LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		loggerContext.reset();
		new ContextInitializer(loggerContext).autoConfig();
		AppProcess.newProcess();

		ServiceHub.getInstance(app);

		final File file = new File(app.getFilesDir(), "log/last.log");
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("Service Hub has been created"));
		final Cursor served = app.getContentResolver().query(
				Uri.parse("content://" + InternalFileProvider.AUTHORITY + "/log/last.log"), null, null, null, null);
		assertTrue(served.moveToFirst());
		assertEquals(file.length(), served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
		served.close();
	}
}
