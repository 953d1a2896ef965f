package com.renlevel.jobqa.utils;

import android.content.Context;
import android.util.Log;

import com.renlevel.jobqa.model.Pack;
import com.renlevel.jobqa.model.Question;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The bought packs with their questions, kept as XML in the app's files folder.
 */
@Singleton
public class LocalStorage {
	private static final String FILE_NAME = "packs.xml";

	private final File file;
	private final String packageName;
	private final XStream stream = new XStream();
	private List<Pack> packs = new ArrayList<Pack>();

	@Inject
	public LocalStorage(Provider<Context> contextProvider) {
		packageName = contextProvider.get().getPackageName();
		file = new File(contextProvider.get().getFilesDir(), FILE_NAME);

		stream.addPermission(NoTypePermission.NONE);
		stream.addPermission(NullPermission.NULL);
		stream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		stream.allowTypes(new Class[] { Pack.class, Question.class, String.class, List.class, ArrayList.class });
		load();
	}

	/**
	 * The stored packs, in the order they were bought.
	 */
	public List<Pack> getList() {
		return packs;
	}

	/**
	 * Returns null when no stored pack has the id.
	 */
	public Pack findPackById(int id) {
		int index = packs.indexOf(new Pack(id));
		return index > -1 ? packs.get(index) : null;
	}

	/**
	 * Stores the pack, replacing a stored one with the same id, and writes the list to the file.
	 */
	public synchronized void savePack(Pack pack) {
		int index = packs.indexOf(pack);
		if (index > -1) {
			packs.set(index, pack);
		} else {
			packs.add(pack);
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				stream.toXML(packs, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(packageName, "Can't save packs to " + file, e);
		}
	}

	@SuppressWarnings("unchecked")
	private void load() {
		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					packs = (List<Pack>) stream.fromXML(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Log.e(packageName, "Can't read packs from " + file, e);
			}
		}
	}
}
