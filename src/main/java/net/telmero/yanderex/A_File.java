/*
 * Works on the app's internal files directory: it tests whether a path exists, lists or deletes
 * files whose names start or end with a string, deletes directories recursively and copies raw
 * resources into private storage. The prefix and suffix helpers all build their match through
 * getFileExtensionFilter, where flg 0 means a prefix match and any other value a suffix match.
 * copy_plist resolves each name to a raw resource id and writes it as name + ".plist", the same
 * directory that A_Plist.read_plist loads from.
 */
package net.telmero.yanderex;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;

public class A_File {
	
	public A_File() {
	}
	
    /**
     * ファイルの存在を確認
     * @param String str
     * @return bool ファイルがあればtrue
     */
	static public boolean returnFile(String str) {
		// The path is used as given, not resolved against the files directory.
		return new File(str).exists();
	}
	
    /**
     * 先頭文字列に合致するファイルの配列を返す
     * @param Context context, String str
     * @return File[] 合致したファイルの配列
     */
	static public File[] returnFileName(Context context, String str) {
		File file;
		int flg = 0;
		String dir = context.getFilesDir().toString(); 
	    file = new File(dir);  
	    File[] files = file.listFiles(getFileExtensionFilter(str, flg));
	    return files;
	}
	
    /**
     * 先頭文字列に合致するファイルを削除
     * @param Context context, String str
     * @return bool 常にtrue
     */
	static public boolean returnRemove(Context context, String str) {
		File file;
		int flg = 0;
		String dir = context.getFilesDir().toString(); 
	    file = new File(dir);  
	    File[] files = file.listFiles(getFileExtensionFilter(str, flg)); 
	    // Each delete result is ignored, so the method returns true even if some file remains.
	    for(int i = 0; i < files.length; i++){
	    	files[i].delete();
	    }
	    return true;
	}
	
    /**
     * 末尾文字列に合致するファイルを削除
     * @param Context context, String str
     * @return bool 常にtrue
     */
	static public boolean returnRemoveBack(Context context, String str) {
		File file;
		// A value of 1 selects suffix matching; "tmp" would match both "a.tmp" and "stmp".
		int flg = 1;
		String dir = context.getFilesDir().toString(); 
	    file = new File(dir);  
	    File[] files = file.listFiles(getFileExtensionFilter(str, flg)); 
	    for(int i = 0; i < files.length; i++){
	    	files[i].delete();
	    }
	    return true;
	}
	
	/**
	 * ファイル名絞込みオブジェクト取得
	 *
	 * @return flgが0なら先頭一致、それ以外は末尾一致で絞り込むオブジェクト
	 */
	public static FilenameFilter getFileExtensionFilter(final String extension,final int flg) 
	{
		// extension and flg are final so the anonymous filter can capture them.
		return new FilenameFilter() 
		{
			public boolean accept(File file, String name) 
			{   
				if(flg == 0){
					return name.startsWith(extension);
				}else{
					return name.endsWith(extension);
				}
			}   
		};
	}
	
    /**
     * ファイルを削除する
     * @param File dirOrFile
     * @return bool 
     */
	public static boolean deleteFile(File dirOrFile){
		// Children are deleted first, depth first, because File.delete fails on a non-empty
		// directory; the first failed child stops the walk and returns false.
		if (dirOrFile.isDirectory()) {
	        String[] children = dirOrFile.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteFile(new File(dirOrFile, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dirOrFile.delete();
	}
	
    /**
     * raw配下からインターナルストレージにファイルコピー
     * @param Context context, int resId, String filename
     * @return void 
     */
	public static void copyRawFile( Context context, int resId, String filename )
	{
	    InputStream in = null;
	    OutputStream out = null;
	    
	    try
	    {
	        in = context.getResources().openRawResource(resId);
	        out = context.openFileOutput(filename, Context.MODE_PRIVATE);
	        
	        // 4 KB buffer; read returns -1 at end of stream, so the loop copies until then.
	        byte[] buff = new byte[1024 * 4];
	        int c = 0;
	        
	        while((c = in.read(buff)) >= 0)
	        {
	            out.write(buff, 0, c);
	        }
	        
	        out.flush();
	        out.close();
	        in.close();
	        
	    }catch(Exception e)
	    {   
	        // On any failure both streams are closed if they were opened and the exception is
	        // dropped, so the caller gets no signal and a partly written file may remain.
	        try
	        {
	            if(out != null){out.close();}
	            if(in != null){in.close();}
	        }catch(Exception e2)
	        {}
	    }
	}
	
    /**
     * plistコピー
     * @param Context context, String[] str
     * @return void 
     */
    static public void copy_plist(Context context, String[] str){
    	for(int i = 0; i < str.length; i++){
			// getIdentifier gives 0 for an unknown name; openRawResource then throws inside
			// copyRawFile before the output file is opened, so nothing is written for that name.
			int res = context.getResources().getIdentifier(str[i], "raw" , context.getPackageName());
			A_File.copyRawFile(context, res, str[i] + ".plist");
    	}
    }
}
