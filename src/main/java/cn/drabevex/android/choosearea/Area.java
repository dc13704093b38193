package cn.drabevex.android.choosearea;

/**
 * A province, city or district of the area picker.
 */
public class Area {
    private int id;
    private String areaname;

    public int getId() {
        return id;
    }

    public String getAreaname() {
        return areaname;
    }
}
