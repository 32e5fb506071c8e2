/*
 * Plain mutable record of public fields with no behaviour of its own.
 */
package net.telmero.yanderex;

public class CollectionItem {
	public int type;
	public int mode;
	public String title;
	public String voice_str;
	public boolean enabled;
	public boolean new_img;
}
