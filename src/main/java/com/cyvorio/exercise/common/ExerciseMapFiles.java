/*
 * Gives a File named exercise_map in the app's private files directory; the path is only built
 * here, and nothing is created or read.
 */
package com.cyvorio.exercise.common;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.dialog.StoragePaths;

import java.io.File;

/**
 * 默认路径
 */
public class ExerciseMapFiles extends StoragePaths {

	public static File getExerciseMapFile() {
		return new File(BaseApp.getAppContext().getFilesDir(), "exercise_map");
	}
	
}
