/*
 * Read-only record of one community circle: its id, name, description, logo string and the int
 * count hotQty, all exposed through getters only.
 */
package cn.drabevex.android.circle;

/**
 * A circle of the community.
 */
public class Circle {
    private String circleId;
    private String circleName;
    private String circleDesc;
    private String circleLogo;
    private int hotQty;

    public String getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getCircleDesc() {
        return circleDesc;
    }

    public String getCircleLogo() {
        return circleLogo;
    }

    public int getHotQty() {
        return hotQty;
    }
}
