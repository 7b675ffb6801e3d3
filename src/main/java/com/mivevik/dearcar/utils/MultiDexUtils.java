package com.mivevik.dearcar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Util functions to get classes in external dex files
 *
 */
public class MultiDexUtils {

    /* Constants */
    // Extraction
    private static final String SECONDARY_FOLDER_NAME = "code_cache" + File.separator +
            "secondary-dexes";
    private static final String EXTRACTED_SUFFIX = ".zip";
    private static final String EXTRACTED_NAME_EXT = ".classes";
    // SharedPrefrences
    private static final String PREFS_FILE = "multidex.version";
    private static final String KEY_DEX_NUMBER = "dex.number";

    private SharedPreferences getMultiDexPreferences(Context context) {
        // MODE_MULTI_PROCESS is added only from API 11. The count is read from the file
        // multidex.version under key dex.number; nothing in this class writes it.
        return context.getSharedPreferences(
                PREFS_FILE,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                        ? Context.MODE_PRIVATE
                        : Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /** Paths for all the external dex files.
     *
     * all application dex files are in the same directory
     *
     * format: code_cache/secondary-dexes/[APK NAME].classes[DEX NUMBER].zip
     */
    public List<String> getSourcePaths(Context context) throws PackageManager.NameNotFoundException, IOException {

        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);

        File sourceApk = new File(applicationInfo.sourceDir);
        File dexDir = new File(applicationInfo.dataDir, SECONDARY_FOLDER_NAME);

        List<String> sourcePaths = new ArrayList<>();
        sourcePaths.add(applicationInfo.sourceDir); //add the default apk path

        //the prefix of extracted file, ie: test.classes
        String extractedFilePrefix = sourceApk.getName() + EXTRACTED_NAME_EXT;

        //the total dex numbers
        SharedPreferences multiDexPreferences = getMultiDexPreferences(context);
        // The default of 1 means no secondary dex: the loop is skipped and only the APK path is
        // returned.
        int totalDexNumber = multiDexPreferences.getInt(KEY_DEX_NUMBER, 1);

        //add the dex path one by one
        for (int secondaryNumber = 2; secondaryNumber <= totalDexNumber; secondaryNumber++) {
            String fileName = extractedFilePrefix + secondaryNumber + EXTRACTED_SUFFIX;


            File extractedFile = new File(dexDir, fileName);
            if (extractedFile.isFile()) {
                sourcePaths.add(extractedFile.getAbsolutePath());
            } else {
                // A single missing numbered file aborts the whole list instead of being skipped.
                throw new IOException("Missing extracted secondary dex file '" +
                        extractedFile.getPath() + "'");
            }
        }

        return sourcePaths;
    }

    /** All classes Names in external dex files.
     * if there is no external dex files, will return null
     */
    public List<String> getExternalDexClasses(Context context) throws PackageManager.NameNotFoundException, IOException {
        List<String> sourcePaths = getSourcePaths(context);

        //In case there is no multidex, just return null, because the default dex is included in application loader
        if(sourcePaths.size()<=1) return null;

        // Index 0 is always the APK path, added first in getSourcePaths.
        sourcePaths.remove(0); //remove the default apk file

        List<String> externalClassNames = new ArrayList<>();
        for(String sourcePath:sourcePaths){
            try {
                // .zip files are opened through loadDex, with the optimized output written beside
                // them as path + ".tmp". Other paths are opened directly.
                DexFile dexFile = sourcePath.endsWith(EXTRACTED_SUFFIX)
                        ? DexFile.loadDex(sourcePath, sourcePath + ".tmp", 0)
                        : new DexFile(sourcePath);

                Enumeration<String> classNames = dexFile.entries();

                while (classNames.hasMoreElements()) {
                    String className = classNames.nextElement();
                    externalClassNames.add(className);
                }
                dexFile.close();

            } catch (IOException e) {
                throw new IOException("Error at loading dex file '" + sourcePath + "'");
            }
        }
        return externalClassNames;
    }

    /** The list of already loaded external dex classes
     */
    public List<String> getLoadedExternalDexClasses(Context context) {
        try {
            List<String> classNames = getExternalDexClasses(context);
            // Returns null, not an empty list, when there are no secondary dex classes. Any
            // exception below also ends in null.
            if(classNames==null || classNames.isEmpty()) return null;

            List<String> allLoadedClassNames = new ArrayList<>();
            //Get all loaded class from the ClassLoader private method: findLoadedClass
            Method method = ClassLoader.class.getDeclaredMethod("findLoadedClass", new Class[]{String.class});
            method.setAccessible(true);
            ClassLoader classLoader = context.getClassLoader();
            for (String className : classNames) {
                Object clazz = method.invoke(classLoader, className);
                //filter out the loaded class
                if (clazz != null) {
                    // Converts a class name to a file path. For example, com.a.B becomes
                    // com/a/B.class, because the regex "$" matches the end of the input. A nested
                    // class keeps its "$", as in Outer$Inner.class.
                    allLoadedClassNames.add(className.replaceAll("\\.", "/").replaceAll("$",".class"));
                }

            }
            return allLoadedClassNames;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

}
