/*
 * Plain public holder for one row: an int icon, a title string and an isFile string, filled
 * together by the three-argument constructor.
 */
package com.dorbevik.extendedpc;

public class ListData {
	public int icon;
    public String title;
    public String isFile;
     
    public ListData(){
        super();
    }
     
    public ListData(int icon, String title, String isFile) {
        super();
        this.icon = icon;
        this.title = title;
        this.isFile = isFile;
    }
}
