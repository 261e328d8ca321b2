/*
 * Serializable holder of public fields with no behavior of its own; its int fields start at 0 and
 * its String fields at null until assigned.
 */
package tv.panda.live.xy.xyRoom;

import java.io.Serializable;

public class XYRoomNeedInfoBean implements Serializable
{
    public int xingLevelValue;

    public int xingLevelProgressValue;

    public int personNumber;

    public String avatar;

    public String levelicon;

    public String nickName;

    public String exp;

    public String levelmax;

    public String levelmin;

    public String rid;

    public String xingValue;

    public String xingYanID;

}
