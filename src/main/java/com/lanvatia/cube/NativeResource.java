/*
 * Describes the native engine resource for a core type: its folder, bin file name and lm file
 * name. The one-argument constructor looks for a folder named after the type's getType() inside
 * the configured resource directory. If the folder is missing, it unzips the matching .zip there
 * and deletes the zip, then reads conf.xml in that folder. The other constructors take the folder
 * and file name directly.
 */
package com.lanvatia.cube;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreType;
import com.lanvatia.cube.output.FileResource;
import com.lanvatia.cube.util.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class NativeResource extends FileResource {
	private static final String TAG = "NativeResource";
	private CoreType coreType;
	private String url;
	private String lmResName;
	private String lmResDir;

	private AIConfig getConfig() {
		return AIConfig.getInstance();
	}

	public String getLmResName() {
		return lmResName;
	}

	public void setLmResName(String lmResName) {
		this.lmResName = lmResName;
	}

	public String getLmResDir() {
		return lmResDir;
	}

	public void setLmResDir(String lmResDir) {
		this.lmResDir = lmResDir;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {

	}

	public CoreType getCoreType() {
		return coreType;
	}

	public void setCoreType(CoreType type) {
		this.coreType = type;
	}

	@Override
	public void setSize(long size) {

	}

	public NativeResource(CoreType type) {
		// With a null type or an empty resource directory, the object keeps no core type or no
		// paths, and no file is touched.
		if ( type == null )
			return;
		setCoreType(type);
		String resDir = getConfig().getResDirectory();
		if ( null == resDir || "".equals(resDir) )
			return;
		File userFolder = new File(resDir, type.getType());
		if ( null == userFolder || !userFolder.exists() ) {
			String zip = String.format("%s.zip", type.getType());
			File zipFile = new File(resDir , zip);
			// With neither a folder nor a zip, the constructor stops, and resDir and resName stay
			// unset.
			if( !zipFile.exists() ) return;
			try {
				FileHelper.unzip(new FileInputStream(zipFile), userFolder);
				// The zip is deleted only after unzip returns without an exception, so a failed
				// unzip leaves it in place.
				zipFile.delete();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}// end if exists
		if ( userFolder.exists() && userFolder.isDirectory() ) {
			File userResFile = new File(userFolder, "conf.xml");
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new FileInputStream(userResFile));
				NodeList nl = doc.getElementsByTagName("bin");
				// Only the first bin element counts, and its text becomes resName with the folder
				// as resDir.
				if ( null != nl && nl.getLength() > 0 ) {
					String binName = nl.item(0).getTextContent();
					setResDir(userFolder.getAbsolutePath());
					setResName(binName);
				}

				// The lm element is read the same way, with its first match giving the
				// language-model name and the same folder.
				nl = doc.getElementsByTagName("lm");
				if ( null != nl && nl.getLength() > 0 ) {
					String lmName = nl.item(0).getTextContent();
					setLmResDir(userFolder.getAbsolutePath());
					setLmResName(lmName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public NativeResource(CoreType coreType, String resDir, String resName) {
		super(resDir, resName);
		setCoreType(coreType);
	}

	public NativeResource(CoreType coreType, String resDir, String resName,
			String url, long size) {
		super(resDir, resName);
		setCoreType(coreType);
		this.url = url;
		this.size = size;
	}

	@Override
	protected int delete() {
		return 0;
	}

	@Override
	protected boolean isExist() {
		return false;
	}

	/**
	 * Every clone attempt throws, so instances cannot be copied this way.
	 */
	@Override
	protected final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	@Override
	public String toString() {
		return "resDir:" + resDir + "  name:" + resName;
	}
}
