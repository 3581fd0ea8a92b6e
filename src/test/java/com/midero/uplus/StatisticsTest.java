package com.midero.uplus;

import static org.junit.Assert.assertTrue;

import com.midero.uplus.activity.AppContext;
import com.midero.uplus.activity.SettingsAct;
import com.midero.uplus.dao.PreferStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StatisticsTest extends UplusTestCase {

	/** The pages and taps of a new user are written as events, and the next start of the app uploads them to the statistics address. */
	@Test
	public void eventsUploadedAtNextStart() throws Exception {
		SettingsAct settings = tab(newUser(), R.id.settings_btn);
		String userId = new PreferStore(settings).getCurrentUserId();
		settings.findViewById(R.id.about_lin).performClick();
		int before = server.getUploads().size();
		((AppContext) RuntimeEnvironment.getApplication()).onCreate();
		String[] log = new String[1];
		waitFor(() -> (log[0] = unzip(server.getUploads().subList(before, server.getUploads().size()))).contains(userId + ".txt"));
		assertTrue(log[0], log[0].contains(userId + ".txt\n3,"));
		assertTrue(log[0], log[0].matches("(?s).*\nr,[-0-9: ]+,\\.SettingsAct\r?\nev1,[-0-9: ]+,121\r?\n.*"));
	}

	/** the files of the uploaded zips: name, then content */
	private static String unzip(List<byte[]> zips) throws Exception {
		StringBuilder log = new StringBuilder();
		for (byte[] zip : zips) {
			try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
				for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
					log.append(entry.getName()).append('\n').append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
		}
		return log.toString();
	}
}
