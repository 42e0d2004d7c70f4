/*
 * Decodes a road link record from bytes into parallel x, y and z coordinate arrays plus kind,
 * property and name fields, then derives heights with buildZ. When the middle level byte differs
 * from an end level byte, buildZ adds points along the polyline and eases heights between levels;
 * otherwise every point gets one flat height. The cut methods trim all three arrays together so
 * they keep equal length, and the static helpers compare the endpoints of two links to find how
 * they join.
 */
package com.evleria.maplet;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.maplet.tools.GisToolSet;
import com.evleria.maplet.tools.MathToolSet;

import java.util.ArrayList;
import java.util.List;

//道路linkdata结构
public class LinkData extends PathObj {
    /**
     * Join codes returned by LinkDataGetConnDirection: 1 means the end of the first link meets the
     * start of the second, 2 end meets end, 3 start meets end, 4 start meets start.
     */
    public static final int VN_ROAD_DIRECTION_1 = 1;
    public static final int VN_ROAD_DIRECTION_2 = 2;
    public static final int VN_ROAD_DIRECTION_3 = 3;
    public static final int VN_ROAD_DIRECTION_4 = 4;

    public short m_iKind;            // 2 1~19={快速路 国道 城市快速路 路1 路2 路3 路4 路5 步行道 直达车道 单行道 支路 轮渡 普通线状要素 地铁 城市快速环路
    // 铁路 田 区域面状要素}
    public short m_iProperty;            // 1字节 IS_TOLL_ROAD0x01 收费道路 IS_BRIDGE     0x02
    // 桥
    // IS_TUNNEL     0x04 隧道 IS_OVERPASS   0x08 立交 IS_UNDERPASS  0x10 桥洞 IS_SWITCH_LANE 0x20 辅路
    // IS_PEDESTRIAN 0x40 步行道 IS_FERRY      0x80 轮渡
    public short[] m_pLonLatz;
    /**
     * Point i is formed by index i of the x, y and z arrays; buildZ may replace x and y with a
     * denser list, and every cut method rebuilds all three together.
     */
    public int[] m_pLonLatx;
    public int[] m_pLonLaty;
    public String m_pName;

    /**
     * buildZ multiplies each level by 240 to get heights, and compares the middle level with the
     * two end levels to pick the height profile.
     */
    byte m_VL; // 中间点
    byte m_VL0;// 起点
    byte m_VL1; // 终点

    /**
     * Reads, in order: a short point count, that many int x and int y pairs, one byte each for
     * kind and property, a name length byte followed by the name, then the three level bytes. A
     * zero name length leaves m_pName null. buildZ runs last because it needs the levels.
     */
    public LinkData(int mapid, char linkid, byte[] data) {
        m_iMapID = mapid;
        m_iObjID = linkid;
        ByteBuffer buf = ByteBuffer.wrap(data);
        int coorlength = buf.getShort();
        m_pLonLatx = new int[coorlength];
        m_pLonLaty = new int[coorlength];

        for (int i = 0; i < coorlength; i++) {
            m_pLonLatx[i] = buf.getInt();
            m_pLonLaty[i] = buf.getInt();
        }

        m_iKind = (short) buf.get();
        m_iProperty = (short) buf.get();

        int iNameLength = buf.get();
        if (iNameLength != 0)
            m_pName = buf.getUNIString(iNameLength);

        m_VL = (byte) buf.get();
        m_VL0 = (byte) buf.get();
        m_VL1 = (byte) buf.get();

        buildZ();
    }

    /**
     * The null check makes repeated calls do nothing once heights exist.
     */
    private void buildZ() {
        if (m_pLonLatz != null) return;
        if (m_VL != m_VL0 || m_VL != m_VL1) {
            int i;
            List<MapCoordinate> list = new ArrayList<MapCoordinate>();
            list.add(new MapCoordinate(m_pLonLatx[0], m_pLonLaty[0]));
            int dx, dy, length, interstep, totlength = 0;
            for (i = 1; i < m_pLonLatx.length; i++) {
                dx = m_pLonLatx[i] - m_pLonLatx[i - 1];
                dy = m_pLonLaty[i] - m_pLonLaty[i - 1];
                length = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
                // Points are inserted every eighth of the segment, but never closer than 600
                // units. Example: length 10000 gives step 1250 and six points at 1250 … 7500;
                // length 3000 gives points at 600, 1200 and 1800; length 1000 gives none, since
                // 600 is not below 1000 - 600.
                interstep = Math.max(600, length / 8);

                for (int k = interstep; k < length - interstep; k += interstep)
                    list.add(new MapCoordinate(m_pLonLatx[i - 1] + (int) ((long) dx * k / length), m_pLonLaty[i - 1] + (int) ((long) dy * k / length)));
                list.add(new MapCoordinate(m_pLonLatx[i], m_pLonLaty[i]));
                totlength += length;
            }
            // All points coincide, so progress cannot be scaled; the original coordinates are kept
            // and get the middle level's height, which keeps the z array the same length as x and
            // y.
            if (totlength == 0) {
                m_pLonLatz = new short[m_pLonLatx.length];
                for (i = 0; i < m_pLonLatx.length; i++)
                    m_pLonLatz[i] = (short) (((short) m_VL) * 6 * 40);
                return;
            }
            short z = (short) (m_VL * 240), z0 = (short) (m_VL0 * 240), z1 = (short) (m_VL1 * 240);
            m_pLonLatz = new short[list.size()];
            int steplength = 0;
            // Middle equals one end, so there is one ramp over the whole link: the angle
            // steplength * 180 / totlength - 90 runs from -90 at the start to 90 at the end,
            // moving the sine term from z0 toward z1 along an S-shaped curve.
            if (m_VL == m_VL0 || m_VL == m_VL1) {
                m_pLonLatz[0] = z0;
                for (i = 1; i < list.size(); i++) {
                    MapCoordinate coor = list.get(i), lastcoor = list.get(i - 1);
                    // steplength is the distance along the densified list, truncated to int after
                    // each addition.
                    steplength += Math.sqrt((double) (coor.x - lastcoor.x) * (coor.x - lastcoor.x) + (double) (coor.y - lastcoor.y) * (coor.y - lastcoor.y));
                    m_pLonLatz[i] = (short) (z0 + (z1 - z0) * (1024 + MathToolSet.getSinByDgr(steplength * 180 / totlength - 90)) / 2048);
                }
            } else {
                // Middle differs from both ends: the height rises from z0 toward z over the first
                // third, holds z in the middle third, and falls toward z1 in the last third.
                // Example: at steplength = totlength / 3 the angle 540 * steplength / totlength -
                // 90 reaches 90; the last third measures its distance from the end instead.
                m_pLonLatz[0] = z0;
                for (i = 1; i < list.size(); i++) {
                    MapCoordinate coor = list.get(i), lastcoor = list.get(i - 1);
                    steplength += Math.sqrt((double) (coor.x - lastcoor.x) * (coor.x - lastcoor.x) + (double) (coor.y - lastcoor.y) * (coor.y - lastcoor.y));
                    if (steplength < totlength / 3)
                        m_pLonLatz[i] = (short) (z0 + (z - z0) * (1024 + MathToolSet.getSinByDgr(steplength * 540 / totlength - 90)) / 2048);
                    else if (steplength > totlength * 2 / 3)
                        m_pLonLatz[i] = (short) (z1 + (z - z1) * (1024 + MathToolSet.getSinByDgr((totlength - steplength) * 540 / totlength - 90)) / 2048);
                    else
                        m_pLonLatz[i] = z;
                }
            }

            // The densified list replaces the coordinates so that x, y and z have the same length.
            m_pLonLatx = new int[list.size()];
            m_pLonLaty = new int[list.size()];
            for (i = 0; i < list.size(); i++) {
                m_pLonLatx[i] = list.get(i).x;
                m_pLonLaty[i] = list.get(i).y;
            }
        } else {
            m_pLonLatz = new short[m_pLonLatx.length];
            for (int i = 0; i < m_pLonLatx.length; i++)
                m_pLonLatz[i] = (short) (((short) m_VL) * 6 * 40);
        }
    }

    /**
     * 获取两条路之间的连接情况
     *
     * @param data1
     * @param data2
     * @return
     */
    public static int LinkDataGetConnDirection(LinkData data1, LinkData data2) {
        // Exact matches are checked in the order end–start, end–end, start–end, start–start, so
        // when several coincide (for example on a closed loop) the first one wins. A null link
        // yields code 1.
        int pRes = VN_ROAD_DIRECTION_1;

        if (data1 == null || data2 == null) {
            return pRes;
        }

        int datalength1 = data1.m_pLonLatx.length;
        int datalength2 = data2.m_pLonLatx.length;

        if (data1.m_pLonLatx[datalength1 - 1] == data2.m_pLonLatx[0]
                && data1.m_pLonLaty[datalength1 - 1] == data2.m_pLonLaty[0]) {
            pRes = VN_ROAD_DIRECTION_1;
        } else if (data1.m_pLonLatx[datalength1 - 1] == data2.m_pLonLatx[datalength2 - 1]
                && data1.m_pLonLaty[datalength1 - 1] == data2.m_pLonLaty[datalength2 - 1]) {
            pRes = VN_ROAD_DIRECTION_2;
        } else if (data1.m_pLonLatx[0] == data2.m_pLonLatx[datalength2 - 1]
                && data1.m_pLonLaty[0] == data2.m_pLonLaty[datalength2 - 1]) {
            pRes = VN_ROAD_DIRECTION_3;
        } else if (data1.m_pLonLatx[0] == data2.m_pLonLatx[0]
                && data1.m_pLonLaty[0] == data2.m_pLonLaty[0]) {
            pRes = VN_ROAD_DIRECTION_4;
        } else {
            // With no exact match, the endpoint pair with the smallest x plus y distance is
            // chosen; the strict comparison keeps the earlier pair on ties, and pos + 1 turns the
            // array index into its join code.
            int[] m_iDis = new int[4];
            m_iDis[0] = Math.abs(data1.m_pLonLatx[datalength1 - 1] - data2.m_pLonLatx[0]) + Math.abs(data1.m_pLonLaty[datalength1 - 1] - data2.m_pLonLaty[0]); // data1正 data2正
            m_iDis[1] = Math.abs(data1.m_pLonLatx[datalength1 - 1] - data2.m_pLonLatx[datalength2 - 1]) + Math.abs(data1.m_pLonLaty[datalength1 - 1] - data2.m_pLonLaty[datalength2 - 1]);// data1正 data2反
            m_iDis[2] = Math.abs(data1.m_pLonLatx[0] - data2.m_pLonLatx[datalength2 - 1]) + Math.abs(data1.m_pLonLaty[0] - data2.m_pLonLaty[datalength2 - 1]);// data1反 data2反
            m_iDis[3] = Math.abs(data1.m_pLonLatx[0] - data2.m_pLonLatx[0]) + Math.abs(data1.m_pLonLaty[0] - data2.m_pLonLaty[0]);// data1反 data2正

            int temp = m_iDis[0];
            int pos = 0;
            for (int i = 1; i < 4; i++) {
                if (temp > m_iDis[i]) {
                    temp = m_iDis[i];
                    pos = i;
                }
            }

            pRes = pos + 1;
        }

        return pRes;
    }

    /**
     * 从离(pointx,pointy)最近的坐标点开始至最后点截除
     *
     * @param pointx
     * @param pointy
     */
    public void cutBegin(int pointx, int pointy) {

        // GetPointLineDist also writes the nearest spot on each segment into closestPoint; the
        // first segment with the strictly smallest distance wins.
        MapCoordinate closestPoint = new MapCoordinate(); // 距离最近的点
        MapCoordinate median = new MapCoordinate();
        int index = 1;
        double tempDist = 0;
        double resDist = 1E100;

        median.x = m_pLonLatx[0];
        median.y = m_pLonLaty[0];
        short mediaz = m_pLonLatz[0];
        for (int i = 1; i < m_pLonLatx.length; i++) {

            int startx = m_pLonLatx[i - 1];
            int starty = m_pLonLaty[i - 1];
            int endx = m_pLonLatx[i];
            int endy = m_pLonLaty[i];

            tempDist = GisToolSet.GetPointLineDist(pointx, pointy, startx, starty,
                    endx, endy, closestPoint);

            if (tempDist < resDist) {
                resDist = tempDist;
                median.x = closestPoint.x;
                median.y = closestPoint.y;
                // The kept height is that of the segment's end point, not an interpolated one.
                mediaz = m_pLonLatz[i];
                index = i;
            }
        }

        // Keeps points 0 to index - 1 and ends with the projected spot. Example: four points with
        // the nearest spot between points 1 and 2 give index 2 and the result 0, 1, projected. A
        // single point comes out twice, because the loop never runs.
        int[] reslon = new int[index + 1];
        int[] reslat = new int[index + 1];
        short[] resz = new short[index + 1];
        System.arraycopy(m_pLonLatx, 0, reslon, 0, index);
        System.arraycopy(m_pLonLaty, 0, reslat, 0, index);
        System.arraycopy(m_pLonLatz, 0, resz, 0, index);
        reslon[index] = median.x;
        reslat[index] = median.y;
        resz[index] = mediaz;
        m_pLonLatx = reslon;
        m_pLonLaty = reslat;
        m_pLonLatz = resz;
    }

    /**
     * 开始至离(pointx,pointy)最近的坐标点截除
     *
     * @param pointx
     * @param pointy
     */
    public void cutEnd(int pointx, int pointy) {

        MapCoordinate closestPoint = new MapCoordinate(); // 距离最近的点
        MapCoordinate median = new MapCoordinate();
        int index = 1;
        double tempDist = 0;
        double resDist = 1E100;

        median.x = m_pLonLatx[0];
        median.y = m_pLonLaty[0];
        short mediaz = m_pLonLatz[0];
        for (int i = 1; i < m_pLonLatx.length; i++) {

            int startx = m_pLonLatx[i - 1];
            int starty = m_pLonLaty[i - 1];
            int endx = m_pLonLatx[i];
            int endy = m_pLonLaty[i];

            tempDist = GisToolSet.GetPointLineDist(pointx, pointy, startx, starty,
                    endx, endy, closestPoint);

            if (tempDist < resDist) {
                resDist = tempDist;
                median.x = closestPoint.x;
                median.y = closestPoint.y;
                mediaz = m_pLonLatz[i];
                index = i;
            }
        }

        // Starts with the projected spot and keeps points index to the end; in the four-point
        // example the result is projected, 2, 3.
        int[] reslon = new int[m_pLonLatx.length - index + 1];
        int[] reslat = new int[m_pLonLatx.length - index + 1];
        short[] resz = new short[m_pLonLatx.length - index + 1];
        reslon[0] = median.x;
        reslat[0] = median.y;
        resz[0] = mediaz;

        System.arraycopy(m_pLonLatx, index, reslon, 1, m_pLonLatx.length - index);
        System.arraycopy(m_pLonLaty, index, reslat, 1, m_pLonLatx.length - index);
        System.arraycopy(m_pLonLatz, index, resz, 1, m_pLonLatx.length - index);
        m_pLonLatx = reslon;
        m_pLonLaty = reslat;
        m_pLonLatz = resz;
    }

    /**
     * Returns 0 or obj1length - 1, the obj1 endpoint judged to join obj2. The tests compare signed
     * differences against 100000. If both obj1 ends pass, the end nearer to either end of obj2
     * wins, with ties going to the last index. If only the last end passes, it wins; otherwise the
     * result is 0.
     */
    public static int LinkDataGetConntIndex(LinkData obj1, LinkData obj2) {
        int res = 0;
        int obj1length = obj1.m_pLonLatx.length;
        int obj2length = obj2.m_pLonLatx.length;
        // Squared distances are computed in float, so products of large int differences do not
        // overflow int.
        float dist00 = ((float) (obj1.m_pLonLaty[0] - obj2.m_pLonLaty[0])) * (obj1.m_pLonLaty[0] - obj2.m_pLonLaty[0]) + ((float) (obj1.m_pLonLatx[0] - obj2.m_pLonLatx[0])) * (obj1.m_pLonLatx[0] - obj2.m_pLonLatx[0]);
        float dist01 = ((float) (obj1.m_pLonLaty[0] - obj2.m_pLonLaty[obj2length - 1])) * (obj1.m_pLonLaty[0] - obj2.m_pLonLaty[obj2length - 1]) + ((float) (obj1.m_pLonLatx[0] - obj2.m_pLonLatx[obj2length - 1])) * (obj1.m_pLonLatx[0] - obj2.m_pLonLatx[obj2length - 1]);
        float dist10 = ((float) (obj1.m_pLonLaty[obj1length - 1] - obj2.m_pLonLaty[0])) * (obj1.m_pLonLaty[obj1length - 1] - obj2.m_pLonLaty[0]) + ((float) (obj1.m_pLonLatx[obj1length - 1] - obj2.m_pLonLatx[0])) * (obj1.m_pLonLatx[obj1length - 1] - obj2.m_pLonLatx[0]);
        float dist11 = ((float) (obj1.m_pLonLaty[obj1length - 1] - obj2.m_pLonLaty[obj2length - 1])) * (obj1.m_pLonLaty[obj1length - 1] - obj2.m_pLonLaty[obj2length - 1]) + ((float) (obj1.m_pLonLatx[obj1length - 1] - obj2.m_pLonLatx[obj2length - 1])) * (obj1.m_pLonLatx[obj1length - 1] - obj2.m_pLonLatx[obj2length - 1]);

        float dist0 = dist00;
        float dist1 = dist10;

        if ((obj1.m_pLonLaty[obj1length - 1] - obj2.m_pLonLaty[0] <= 100000
                && obj1.m_pLonLatx[obj1length - 1] - obj2.m_pLonLatx[0] <= 100000)
                || (obj1.m_pLonLaty[obj1length - 1] - obj2.m_pLonLaty[obj2length - 1] <= 100000
                && obj1.m_pLonLatx[obj1length - 1] - obj2.m_pLonLatx[obj2length - 1] <= 100000)) {
            if ((obj1.m_pLonLaty[0] - obj2.m_pLonLaty[0] <= 100000
                    && obj1.m_pLonLatx[0] - obj2.m_pLonLatx[0] <= 100000)
                    || (obj1.m_pLonLaty[0] - obj2.m_pLonLaty[obj2length - 1] <= 100000
                    && obj1.m_pLonLatx[0] - obj2.m_pLonLatx[obj2length - 1] <= 100000)) {

                if (dist01 < dist0) {
                    dist0 = dist01;
                }
                if (dist11 < dist1) {
                    dist1 = dist11;
                }
                if (dist0 < dist1)
                    res = 0;
                else
                    res = obj1length - 1;
            } else {
                res = obj1length - 1;
            }
        } else {
            res = 0;
        }

        return res;

    }

    /**
     * Keeps points index to the end, clamping an index past the end so the last point remains.
     * Example: five points and index 2 keep points 2, 3 and 4.
     */
    public void cutBegIndex(int index) {

        if (index >= m_pLonLatx.length)
            index = m_pLonLatx.length - 1;

        int[] reslon = new int[m_pLonLatx.length - index];
        int[] reslat = new int[m_pLonLatx.length - index];
        short[] resz = new short[m_pLonLatx.length - index];
        System.arraycopy(m_pLonLatx, index, reslon, 0, m_pLonLatx.length - index);
        System.arraycopy(m_pLonLaty, index, reslat, 0, m_pLonLatx.length - index);
        System.arraycopy(m_pLonLatz, index, resz, 0, m_pLonLatx.length - index);
        m_pLonLatx = reslon;
        m_pLonLaty = reslat;
        m_pLonLatz = resz;
    }

    /**
     * Keeps the first index points; zero or a negative index becomes 1, so the start point always
     * remains. index must not exceed the point count.
     */
    public void cutEndIndex(int index) {

        if (index <= 0) {
            index = 1;
        }

        int[] reslon = new int[index];
        int[] reslat = new int[index];
        short[] resz = new short[index];

        System.arraycopy(m_pLonLatx, 0, reslon, 0, index);
        System.arraycopy(m_pLonLaty, 0, reslat, 0, index);
        System.arraycopy(m_pLonLatz, 0, resz, 0, index);
        m_pLonLatx = reslon;
        m_pLonLaty = reslat;
        m_pLonLatz = resz;
    }

    /**
     * The earliest index wins ties. Because the search starts at 1e9, the result is 0 when every
     * squared distance is at least that.
     */
    public int getCloestIndex(int lon, int lat) {
        int res = 0;
        float dist = 1e9f;
        for (int i = 0; i < m_pLonLatx.length; i++) {
            float tempdist = ((float) (m_pLonLaty[i] - lat)) * (m_pLonLaty[i] - lat) + ((float) (m_pLonLatx[i] - lon)) * (m_pLonLatx[i] - lon);
            if (tempdist < dist) {
                res = i;
                dist = tempdist;
            }
        }
        return res;
    }

}
