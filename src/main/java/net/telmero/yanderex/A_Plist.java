package net.telmero.yanderex;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import xmlwise.Plist;
import xmlwise.XmlParseException;

public class A_Plist {

	public A_Plist() {
	}

	/**
	 * plistファイルを読み込む
	 * @param Context context, String plist
	 * @return Map
	 */
    static public Map read_plist(Context context, String plist){
    	// Stays null if the file is missing or does not parse. Callers must check for null.
    	Map ret_plist = null;
		//データ場所生成
		String dst = context.getFilesDir() + "/" + plist;
		//データ読み込み
		try {
			ret_plist = Plist.load(dst);
		} catch (XmlParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret_plist;
    }
    
    /**
     * plist内の配列を取得
     * @param Map plist, String str
     * @return ArrayList
     */
    static public ArrayList getArray(Map plist, String str){
    	return (ArrayList)plist.get(str);
    }
    
    /**
     * plist内の配列を取得
     * @param Map plist, int no
     * @return ArrayList
     */
    static public ArrayList getArray(Map plist, int no){
    	// The key is a boxed Integer here, so only entries stored under Integer keys match.
    	return (ArrayList)plist.get(no);
    }
    
    /**
     * plist内の文字列を取得
     * @param Map plist, String str
     * @return String
     */
    static public String getString(Map plist, String str){
    	String p_str;
    	p_str = (String)plist.get(str);
    	// An absent key gives "" rather than null.
    	if(p_str == null){
    		p_str = "";
    	}
    	return p_str;
    }
    
    /**
     * plist内の文字列を取得
     * @param Map plist, String str, String default_str
     * @return String
     */
    static public String getString(Map plist, String str, String default_str){
    	String p_str;
    	p_str = (String)plist.get(str);
    	if(p_str == null){
    		p_str = default_str;
    	}
    	return p_str;
    }

    /**
     * plist内の数値を取得
     * @param Map plist, String str
     * @return Integer
     */
    static public Integer getInteger(Map plist, String str){
    	Integer p_int;
    	String p_str;
    	// Values are cast to String, so numbers must be stored as strings in the plist.
    	// Non-numeric text makes parseInt throw NumberFormatException.
    	p_str = (String)plist.get(str);
    	if(p_str == null){
    		p_int = 0;
    	}else{
        	p_int = Integer.parseInt(p_str);
    	}
    	return p_int;
    }

    /**
     * plist内の数値を取得
     * @param Map plist, String str, int no
     * @return Integer
     */
    static public Integer getInteger(Map plist, String str, int no){
    	Integer p_int;
    	String p_str;
    	p_str = (String)plist.get(str);
    	if(p_str == null){
    		p_int = no;
    	}else{
        	p_int = Integer.parseInt(p_str);
    	}
    	return p_int;
    }

    /**
     * plist内の真偽値を取得
     * @param Map plist, String str
     * @return Boolean
     */
    static public Boolean getBoolean(Map plist, String str){
    	Boolean p_bool;
    	String  p_str;
    	p_str = (String)plist.get(str);
    	if(p_str == null){
    		p_bool = false;
    	}else{
        	// parseBoolean returns true only for "true" in any case. Any other text gives false.
        	p_bool = Boolean.parseBoolean(p_str);
    	}
    	return p_bool;
    }

}
