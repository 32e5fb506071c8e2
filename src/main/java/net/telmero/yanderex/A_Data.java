package net.telmero.yanderex;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Every value lives in the private preference file "local". Keys share one namespace across types,
 * so a name must always be saved and loaded with the same type.
 */
public class A_Data {
	
	public A_Data() {
	}
	
    /**
     * int値保存
     * @param Context context, String data_name, int flg
     * @return void
     */
	public static void saveIntData(Context context, String data_name, int flg) {
		SharedPreferences data = context.getSharedPreferences("local", 0);
		SharedPreferences.Editor editor =  data.edit();
		editor.putInt(data_name, flg);
		// commit writes synchronously and blocks until the value is stored, so a read right after
		// it sees the new value.
		editor.commit();
	}

    /**
     * BOOLEAN値保存
     * @param Context context, String data_name, boolean flg
     * @return void
     */
	public static void saveBooleanData(Context context, String data_name, boolean flg) {
		SharedPreferences data = context.getSharedPreferences("local", 0);
		SharedPreferences.Editor editor =  data.edit();
		editor.putBoolean(data_name, flg);
		editor.commit();
	}

    /**
     * int値ロード
     * @param Context context, String data_name
     * @return int
     */
	public static int loadIntData(Context context, String data_name) {
		int flg;
		SharedPreferences data = context.getSharedPreferences("local", 0);
		// A missing key reads as 0, which cannot be told apart from a stored 0.
		flg = data.getInt(data_name, 0);
		return flg;
	}

    /**
     * BOOLEAN値ロード
     * @param Context context, String data_name
     * @return boolean
     */
	public static boolean loadBooleanData(Context context, String data_name) {
		boolean flg;
		SharedPreferences data = context.getSharedPreferences("local", 0);
		flg = data.getBoolean(data_name, false);
		return flg;
	}
	
    /**
     * BOOLEAN値ロード
     * @param Context context, String data_name, boolean d_flg
     * @return boolean
     */
	public static boolean loadBooleanData(Context context, String data_name, boolean d_flg) {
		boolean flg;
		SharedPreferences data = context.getSharedPreferences("local", 0);
		flg = data.getBoolean(data_name, d_flg);
		return flg;
	}
	
    /**
     * int値ロード(デフォルト付き)
     * @param Context context, String data_name, int data_no
     * @return int
     */
	public static int loadIntData(Context context, String data_name, int data_no) {
		int flg;
		SharedPreferences data = context.getSharedPreferences("local", 0);
		flg = data.getInt(data_name, data_no);
		return flg;
	}

    /**
     * Float値保存
     * @param Context context, String data_name, float flg
     * @return void
     */
	public static void saveFloatData(Context context, String data_name, float flg) {
		SharedPreferences data = context.getSharedPreferences("local", 0);
		SharedPreferences.Editor editor =  data.edit();
		editor.putFloat(data_name, flg);
		editor.commit();
	}
	
    /**
     * Float値ロード
     * @param Context context, String data_name
     * @return float
     */
	public static float loadFloatData(Context context, String data_name) {
		float flg;
		SharedPreferences data = context.getSharedPreferences("local", 0);
		flg = data.getFloat(data_name, 0);
		return flg;
	}
	
    /**
     * String値保存
     * @param Context context, String data_name, String str_data
     * @return void
     */
	public static void saveStringData(Context context, String data_name, String str_data) {
		SharedPreferences data = context.getSharedPreferences("local", 0);
		SharedPreferences.Editor editor =  data.edit();
		editor.putString(data_name, str_data);
		editor.commit();
	}	
	
    /**
     * String値ロード
     * @param Context context, String data_name
     * @return String
     */
	public static String loadStringData(Context context, String data_name) {
		String flg;
		SharedPreferences data = context.getSharedPreferences("local", 0);
		// A missing key returns "", never null. A_Alarm.timer_set depends on this when it splits
		// the result.
		flg = data.getString(data_name, "");
		return flg;
	}
	
    /**
     * ArrayList<String>を保存
     * @param Context context, ArrayList<String> arr, String listname
     * @return void
     */
    public static void save_arraylist(Context context, ArrayList<String> arr, String listname) {

    	SharedPreferences data = context.getSharedPreferences("local", 0);
    	SharedPreferences.Editor editor = data.edit();
        //String型の配列の長さを保存
        editor.putInt("sizeofdata_" + listname, arr.size());

        //配列を保存
        for(int i = 0; i < arr.size(); i++) {
            // Saving a shorter list leaves the old higher-index keys in place. They are ignored
            // because loading stops at the stored count.
            editor.putString(listname + i, arr.get(i));
        }
        editor.commit();
    }


    /**
     * ArrayList<String>を取得
     * @param Context context, String listname
     * @return ArrayList<String>
     */
    public static ArrayList<String> load_arraylist(Context context, String listname) {
    	SharedPreferences data = context.getSharedPreferences("local", 0);
        //配列の長さを取り出す
        int size = data.getInt("sizeofdata_" + listname, -1);
        ArrayList<String> return_list = new ArrayList<String>();
        // Both a never-saved list (-1) and a saved empty list (0) return null, not an empty list.
        // Callers must check for null.
        if(size < 1){
        	return_list = null;
        }else{
	        //配列を取り出す
	        for(int i = 0; i < size; i++) {
	            // A missing element key reads as "".
	            return_list.add(data.getString(listname + i, ""));
	        }
        }
        return return_list;
    }

}
