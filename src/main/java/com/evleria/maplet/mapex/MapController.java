/*
 * Drives a map view's camera: the focus coordinate, zoom, north rotation and 3D tilt angle, either
 * set directly or animated toward a target. Direct setters change the shared MapCoordinate,
 * MapZoomer, MapRotator or M3DController state and then notify listeners registered per change
 * kind through bit flags. animateTo builds one MapAnimator per requested flag from a snapshot of
 * the current state. Each later stepAnimation call advances those animators and pushes the
 * interpolated values back through the same setters. The projection is built over the same focus,
 * rotator and zoomer objects, and render requests go to the M3DSurface.
 */
package com.evleria.maplet.mapex;

import android.os.Message;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.evleria.m3d.M3DController;
import com.evleria.m3d.M3DSurface;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapWindow;

import java.util.ArrayList;
import java.util.List;

public class MapController implements M3DController.AngleListener {
    /**
     * Bit flags for listener registration that can be ORed, e.g. FOCUS|ZOOM = 5 registers for two
     * kinds; LISTENER_TYPE_ALL (31) covers all five.
     */
    public static final int LISTENER_TYPE_FOCUS = 1;
    public static final int LISTENER_TYPE_ROTATE = 2;
    public static final int LISTENER_TYPE_ZOOM = 4;
    public static final int LISTENER_TYPE_3D = 8;
    public static final int LISTENER_TYPE_ANIMATE = 16;
    public static final int LISTENER_TYPE_ALL = 31;

    /**
     * Values passed to animation listeners: START once per animateTo call, END each time a
     * sub-animation finishes.
     */
    public static final int LISTENER_VALUE_ANI_START = 1;
    public static final int LISTENER_VALUE_ANI_END = 2;

    /**
     * Static, so navigation mode is shared by every MapController; it selects how the 3D angle low
     * limit is derived from zoom.
     */
    public static boolean isNavi = false;

    public interface MapStatusListener {
        public void onMapStatusChanged(int nType, int nValue);
    }

    /**
     * One listener list per change kind; a listener may sit in several lists but at most once in
     * each.
     */
    List<MapStatusListener> m_FocusListenerList;
    List<MapStatusListener> m_RotateListenerList;
    List<MapStatusListener> m_ZoomListenerList;
    List<MapStatusListener> m_DAngleListenerList;
    List<MapStatusListener> m_AnimationListenerList;
    private M3DSurface m_Surface;
    M3DController m_3DController;

    /**
     * Four zoom indexes that getZoom looks up per map grade, in the order country, province, city,
     * street; the array is handed to MapZoomer at construction.
     */
    public int[] m_piMapGradeZoomIndex;
    private MapWindow m_Window;
    /**
     * The same instance is given to MapProjection, and setCenter and scrollBy mutate its fields in
     * place rather than replacing it.
     */
    private MapCoordinate m_Focus;
    MapRotator m_Rotator = new MapRotator();
    private MapZoomer m_Zoomer;
    private MapProjection m_Projection;

    private MapAnimator m_ZoomAnimator;
    private MapAnimator m_FocusAnimator;
    private MapAnimator m_NAngleAnimator;
    private MapAnimator m_DAngleAnimator;

    /**
     * Scratch coordinate reused by every sub-animation step and jump; it holds valid values only
     * between a getInterpolation or getEnd call and the setters that read it.
     */
    private MapAnimator.MapAnimatCoordinate m_InterpolatPoint;

    /**
     * Set by animateTo and cleared by clean(), which runs when a sub-animation finishes.
     */
    private boolean m_bDirty;

    /**
     * Default easing for animations; the decelerating one is used only by decelerateAnimateTo.
     */
    private Interpolator m_ADInter = new AccelerateDecelerateInterpolator();
    private Interpolator m_DInter = new DecelerateInterpolator();

    public float getDAngle() {
        return m_3DController.getAngle();
    }

    public void setDAngle(int angle) {
        m_3DController.setAngle(angle);
    }

    /**
     * The zoomer and projection are built after m_Focus so the projection shares this controller's
     * focus, rotator and zoomer; registering as angle listener makes tilt changes reach
     * onAngleChanged.
     */
    public MapController(int nLon, int nLat, int nZoom, String szMapData, MapWindow win, M3DSurface surface, M3DController d3cont) {
        m_Window = win;
        m_Surface = surface;
        m_3DController = d3cont;

        m_Focus = new MapCoordinate(nLon, nLat);

        m_piMapGradeZoomIndex = new int[4];
        m_Zoomer = new MapZoomer(szMapData, m_piMapGradeZoomIndex, nZoom);
        m_Projection = new MapProjection(win, m_Focus, m_Rotator, m_Zoomer);

        m_InterpolatPoint = new MapAnimator.MapAnimatCoordinate();

        m_FocusListenerList = new ArrayList<MapStatusListener>();
        m_RotateListenerList = new ArrayList<MapStatusListener>();
        m_ZoomListenerList = new ArrayList<MapStatusListener>();
        m_DAngleListenerList = new ArrayList<MapStatusListener>();
        m_AnimationListenerList = new ArrayList<MapStatusListener>();

        m_3DController.registerAngleListener(this);
    }

    /**
     * Animates one zoom step in around the current focus, keeping rotation and tilt; returns true
     * even when getInZoomVal gives no positive value and nothing animates.
     */
    public synchronized boolean zoomIn() {
        if (!canZoomIn()) return false;
        float zoomVal = m_Zoomer.getInZoomVal();
        if (zoomVal > 0) {
            MapController.this.animateTo(m_Focus, zoomVal, m_Rotator.getAngle(), m_3DController.getAngle(), m_ADInter, MapAnimator.ANITYPE_ZOOM, null, null);
        }

        return true;
    }

    public synchronized boolean zoomIn(MapCoordinate nMapPos) {
        if (!canZoomIn()) return false;
        float zoomVal = m_Zoomer.getInZoomVal();
        if (zoomVal > 0) {
            // Flag 3 combines focus and zoom in the layout noted above animateTo, so the map pans
            // toward nMapPos while zooming in.
            MapController.this.animateTo(nMapPos, zoomVal, m_Rotator.getAngle(), m_3DController.getAngle(), m_ADInter, 3, null, null);
        }
        return true;
    }

    public synchronized boolean zoomOut() {
        if (!canZoomOut()) return false;
        float zoomVal = m_Zoomer.getOutZoomVal();
        if (zoomVal > 0) {
            MapController.this.animateTo(m_Focus, zoomVal, m_Rotator.getAngle(), m_3DController.getAngle(), m_ADInter, MapAnimator.ANITYPE_ZOOM, null, null);
        }
        return true;
    }

    /**
     * A factor above 1 zooms in by dividing the zoom value, e.g. 8 / 2 = 4, and is refused when
     * already at the limit in that direction. Unlike setZoomVal it leaves the 3D angle low limit
     * unchanged.
     */
    public boolean scaleBy(double dfact) {
        if ((dfact > 1 && m_Zoomer.getZoomVal() <= m_Zoomer.getMinZoom()) ||
                (dfact < 1 && m_Zoomer.getZoomVal() >= m_Zoomer.getMaxZoom()))
            return false;

        float zoomval = m_Zoomer.getZoomVal();
        zoomval /= dfact;
        if (m_Zoomer.setZoomVal(zoomval)) {
            dispatchZoomChanged();
            return true;
        }

        return false;
    }

    /**
     * The parameter shadows the static field, so the class-wide flag is assigned through the class
     * name.
     */
    public void setMapStatus(boolean isNavi) {
        MapController.isNavi = isNavi;
        if (MapController.isNavi) {
            // Integer arithmetic: with zoom index 5 of 20 levels, 5 * 30 / 20 = 7, plus 10 gives a
            // low limit and angle of 17; outside navigation both are fixed at 37.
            m_3DController.setDAngleLowLimit(m_Zoomer.getZoomIndex() * 30 / m_Zoomer.getZoomCnt() + 10);
            m_3DController.setAngle(m_Zoomer.getZoomIndex() * 30 / m_Zoomer.getZoomCnt() + 10);
        } else {
            m_3DController.setDAngleLowLimit(37);
            m_3DController.setAngle(37);
        }

    }
    /**
     * Returns true without notifying when the value is unchanged, and false when MapZoomer rejects
     * it; otherwise notifies zoom listeners and recomputes the 3D angle low limit the way
     * setMapStatus does.
     */
    public boolean setZoomVal(float fZoom) {
        if (m_Zoomer.getZoomVal() == fZoom) return true;
        if (!m_Zoomer.setZoomVal(fZoom)) return false;

        dispatchZoomChanged();

        if (isNavi) {
            m_3DController.setDAngleLowLimit(m_Zoomer.getZoomIndex() * 30 / m_Zoomer.getZoomCnt() + 10);
        } else {
            m_3DController.setDAngleLowLimit(37);
        }

        return true;
    }

    /**
     * Out-of-range indexes are clamped to 0..count-1 first, so setZoom(99) on 20 levels selects
     * 19; returns false only when the clamped index equals the current one.
     */
    public synchronized boolean setZoom(int nZoom) {
        if (nZoom > m_Zoomer.getZoomCnt() - 1) {
            nZoom = m_Zoomer.getZoomCnt() - 1;
        } else if (nZoom < 0) {
            nZoom = 0;
        }

        if (nZoom == m_Zoomer.getZoomIndex()) return false;

        m_Zoomer.setZoomIndex(nZoom);
        dispatchZoomChanged();

        if (isNavi) {
            m_3DController.setDAngleLowLimit(m_Zoomer.getZoomIndex() * 30 / m_Zoomer.getZoomCnt() + 10);
        } else {
            m_3DController.setDAngleLowLimit(37);
        }

        return true;

    }

    public synchronized boolean setCenter(int nLon, int nLat) {
        if (m_Focus.x == nLon && m_Focus.y == nLat) return true;
        // Coordinates outside this fixed box are ignored, yet the call still reports true.
        if (nLon < 2.34E07 || nLon > 648000000
                || nLat < -72000000 || nLat > 288000000)
            return true;

        m_Focus.x = nLon;
        m_Focus.y = nLat;
        // Longitude wraps by whole spans of 2 * MAXLON into -MAXLON..MAXLON, while latitude is
        // clamped to ±MAXLAT.
        while (m_Focus.x < -MapProjection.MAXLON) {
            m_Focus.x += MapProjection.MAXLON * 2;
        }
        while (m_Focus.x > MapProjection.MAXLON) {
            m_Focus.x -= MapProjection.MAXLON * 2;
        }
        if (m_Focus.y < -MapProjection.MAXLAT) {
            m_Focus.y = -MapProjection.MAXLAT;
        }
        if (m_Focus.y > MapProjection.MAXLAT) {
            m_Focus.y = MapProjection.MAXLAT;
        }
        dispatchFocusChanged();
        return true;
    }

    /**
     * With bAjust, reaching angle 0 turns rotation off instead of leaving it on at 0. Listeners
     * are told only when the angle differs from the current one.
     */
    private synchronized boolean rotate(int nAngle, boolean bAjust) {
        if (nAngle != m_Rotator.m_iAngle) {
            if (bAjust && nAngle == 0) {
                m_Rotator.setStat(false, 0);
            } else {
                m_Rotator.setStat(true, nAngle);
            }
            dispatchRotationAngleChanged();
        }

        return true;
    }

    public boolean rotate(int nAngle) {
        return rotate(nAngle, false);
    }

    public synchronized boolean openRotate() {
        if (!m_Rotator.m_bRotate) {
            m_Rotator.setStat(true, 0);
            dispatchRotationAngleChanged();
        }
        return true;
    }

    public synchronized boolean closeRotate() {
        if (m_Rotator.m_bRotate) {
            m_Rotator.setStat(false, 0);
            dispatchRotationAngleChanged();
        }
        return true;
    }

    /**
     * Resets the angle to 0 but keeps rotation enabled, and does nothing when rotation is off.
     */
    public synchronized boolean homingRotate() {
        if (m_Rotator.m_bRotate) {
            m_Rotator.setStat(true, 0);
            dispatchRotationAngleChanged();
        }
        return true;
    }

    public synchronized boolean canZoomIn() {
        return m_Zoomer.canZoomIn();
    }

    public synchronized boolean canZoomOut() {
        return m_Zoomer.canZoomOut();
    }

    /**
     * Copies the focus into the caller's object; a null argument is ignored.
     */
    public void getCenter(MapCoordinate pnGeoPoint) {
        if (pnGeoPoint != null) {
            pnGeoPoint.x = m_Focus.x;
            pnGeoPoint.y = m_Focus.y;
        }
    }

    /**
     * Returns the live focus object, so writing to it moves the map without any listener being
     * notified.
     */
    public MapCoordinate getCenterRef() {
        return m_Focus;
    }

    public MapRotator getRotator() {
        return m_Rotator;
    }

    public double getZoomVal() {
        return m_Zoomer.getZoomVal();
    }

    public int getZoomScale() {
        return m_Zoomer.getZoomScale();
    }

    public int getZoomIndex() {
        return m_Zoomer.getZoomIndex();
    }

    /**
     * Grades not listed in the switch fall back to index 0.
     */
    public int getZoom(HelloMap.MapGrade grade) {
        int index = 0;
        switch (grade) {
            case COUNTRY:
                index = 0;
                break;
            case PROVIENCE:
                index = 1;
                break;
            case CITY:
                index = 2;
                break;
            case STREET:
                index = 3;
                break;
        }
        return m_piMapGradeZoomIndex[index];
    }

    public int getRotateAngle() {
        return m_Rotator.m_iAngle;
    }

    public boolean isRotating() {
        return m_Rotator.m_bRotate;
    }

    /**
     * Each set bit adds the listener to that kind's list unless it is already present, so repeated
     * registration does not cause duplicate calls.
     */
    public synchronized void registerStatusListener(MapStatusListener lis, int nListenerType) {
        if ((nListenerType & LISTENER_TYPE_FOCUS) != 0 && !m_FocusListenerList.contains(lis)) {
            m_FocusListenerList.add(lis);
        }

        if ((nListenerType & LISTENER_TYPE_ROTATE) != 0 && !m_RotateListenerList.contains(lis)) {
            m_RotateListenerList.add(lis);
        }

        if ((nListenerType & LISTENER_TYPE_ZOOM) != 0 && !m_ZoomListenerList.contains(lis)) {
            m_ZoomListenerList.add(lis);
        }

        if ((nListenerType & LISTENER_TYPE_3D) != 0 && !m_DAngleListenerList.contains(lis)) {
            m_DAngleListenerList.add(lis);
        }

        if ((nListenerType & LISTENER_TYPE_ANIMATE) != 0 && !m_AnimationListenerList.contains(lis)) {
            m_AnimationListenerList.add(lis);
        }
    }

    /**
     * Removes only from the lists whose bits are set; a listener absent from a list leaves it
     * unchanged.
     */
    public synchronized void unRegisterStatusListener(MapStatusListener lis, int nListenerType) {
        if ((nListenerType & LISTENER_TYPE_FOCUS) != 0) {
            m_FocusListenerList.remove(lis);
        }

        if ((nListenerType & LISTENER_TYPE_ROTATE) != 0) {
            m_RotateListenerList.remove(lis);
        }

        if ((nListenerType & LISTENER_TYPE_ZOOM) != 0) {
            m_ZoomListenerList.remove(lis);
        }

        if ((nListenerType & LISTENER_TYPE_3D) != 0) {
            m_DAngleListenerList.remove(lis);
        }

        if ((nListenerType & LISTENER_TYPE_ANIMATE) != 0) {
            m_AnimationListenerList.remove(lis);
        }
    }

    private void dispatchRotationAngleChanged() {
        for (MapStatusListener lis : m_RotateListenerList) {
            lis.onMapStatusChanged(LISTENER_TYPE_ROTATE, m_Rotator.m_iAngle);
        }
    }

    private void dispatchFocusChanged() {
        for (MapStatusListener lis : m_FocusListenerList) {
            lis.onMapStatusChanged(LISTENER_TYPE_FOCUS, 0);
        }
    }

    private void dispatchZoomChanged() {
        for (MapStatusListener lis : m_ZoomListenerList) {
            // The zoom value is cast to int for listeners, so a fractional zoom during animation
            // is reported truncated.
            lis.onMapStatusChanged(LISTENER_TYPE_ZOOM, (int) m_Zoomer.getZoomVal());
        }
    }

    private void dispatchDAngleChanged() {
        for (MapStatusListener lis : m_DAngleListenerList) {
            lis.onMapStatusChanged(LISTENER_TYPE_3D, (int) m_3DController.getAngle());
        }
    }

    private void dispatchAnimationChanged(int value) {
        for (MapStatusListener lis : m_AnimationListenerList) {
            lis.onMapStatusChanged(LISTENER_TYPE_ANIMATE, value);
        }
    }

    public Projection getProjection() {
        return m_Projection;
    }

    /**
     * Flag 12 covers north angle and 3D angle together, keeping focus and zoom where they are.
     */
    public void animateToNDAngle(int nNAngle, int nDAngle) {
        animateTo(m_Focus, m_Zoomer.getZoomVal(), nNAngle, nDAngle, m_ADInter, 12, null, null);
    }

    public void animateToNAngle(int nNAngle) {
        animateTo(m_Focus, m_Zoomer.getZoomVal(), nNAngle, m_3DController.getAngle(), m_ADInter, MapAnimator.ANITYPE_NANGLE, null, null);
    }

    public void animateToDAngle(int nDAngle) {
        // LISTENER_TYPE_3D (8) doubles as the 3D angle animation flag, matching the layout noted
        // above animateTo.
        animateTo(m_Focus, m_Zoomer.getZoomVal(), m_Rotator.getAngle(), nDAngle, m_ADInter, LISTENER_TYPE_3D, null, null);
    }

    /**
     * * 移动并动画展示
     *
     * @param nPoint
     */
    public void animateTo(MapCoordinate nPoint) {
        // LISTENER_TYPE_FOCUS (1) doubles as the focus animation flag, so only the focus is
        // animated.
        animateTo(nPoint, m_Zoomer.getZoomVal(), m_Rotator.getAngle(), m_3DController.getAngle(), m_ADInter, LISTENER_TYPE_FOCUS, null, null);
    }

    public void animateTo(MapCoordinate nPoint, Message msg) {
        animateTo(nPoint, m_Zoomer.getZoomVal(), m_Rotator.getAngle(), m_3DController.getAngle(), m_ADInter, LISTENER_TYPE_FOCUS, null, msg);
    }

    public void animateTo(MapCoordinate nPoint, Runnable r) {
        animateTo(nPoint, m_Zoomer.getZoomVal(), m_Rotator.getAngle(), m_3DController.getAngle(), m_ADInter, LISTENER_TYPE_FOCUS, r, null);
    }

    public void animateTo(MapCoordinate nPoint, int nZoom) {
        // nZoom is used as a target zoom value, not a zoom index, and flag 3 animates focus and
        // zoom together.
        animateTo(nPoint, nZoom, m_Rotator.getAngle(), m_3DController.getAngle(), m_ADInter, 3, null, null);
    }

    public void decelerateAnimateTo(MapCoordinate nPoint) {
        animateTo(nPoint, m_Zoomer.getZoomVal(), m_Rotator.getAngle(), m_3DController.getAngle(), m_DInter, LISTENER_TYPE_FOCUS, null, null);
    }

    // Animation type flags: 1 focus, 2 zoom, 4 north angle, 8 3D angle
    public synchronized void animateTo(MapCoordinate nPoint, float fZoomVal, float nNAngle, float nDAngle, Interpolator pInterpolate, int nCoverAni, Runnable r, Message msg) {

        // Cancels running animators of the covered kinds without jumping, so the new ones start
        // from wherever the map currently is.
        stopAnimation(nCoverAni, false);

        int iDurTime = 1000;
        float fCurZoom = m_Zoomer.getZoomVal();
        int nZoomTime = 0;
        // A zoom change adds 10000 under the square root below, so a zoom-only move lasts 5 *
        // sqrt(10000) = 500 ms.
        if (fCurZoom != fZoomVal) {
            nZoomTime = 10000;
        }

        // Animations that change neither focus nor zoom keep the 1000 ms default. Otherwise the
        // duration is 5 ms per pixel of screen distance, capped at 2000: a 300 by 400 pixel move
        // is 500 pixels, 2500 ms, cut to 2000.
        if (!(nPoint.x == m_Focus.x && nPoint.y == m_Focus.y && fCurZoom == fZoomVal)) {
            ScrCoordinate aimPoint = m_Projection.toPixels(nPoint.x, nPoint.y);
            ScrCoordinate curPoint = m_Projection.toPixels(m_Focus.x, m_Focus.y);
            // 2秒到达最远点
            iDurTime = (int)Math.min(2000, 5 * Math.sqrt((double)(aimPoint.x-curPoint.x)*(aimPoint.x-curPoint.x) + (double)(aimPoint.y-curPoint.y)*(aimPoint.y-curPoint.y) + nZoomTime));
        }

        // Every animator gets the full start and target snapshot, but stepSubAnimation applies
        // only the fields of its own type.
        MapAnimator.MapAnimatCoordinate pCurLson = new MapAnimator.MapAnimatCoordinate(m_Focus.x, m_Focus.y, fCurZoom, m_Rotator.m_iAngle, m_3DController.getAngle());
        MapAnimator.MapAnimatCoordinate pAimLson = new MapAnimator.MapAnimatCoordinate(nPoint.x, nPoint.y, fZoomVal, nNAngle, nDAngle);
        if ((nCoverAni & MapAnimator.ANITYPE_ZOOM) != 0) {
            m_ZoomAnimator = new MapAnimator(pCurLson, pAimLson, iDurTime, pInterpolate, MapAnimator.ANITYPE_ZOOM);
            m_ZoomAnimator.startNow();
        }

        if ((nCoverAni & LISTENER_TYPE_FOCUS) != 0) {
            m_FocusAnimator = new MapAnimator(pCurLson, pAimLson, iDurTime, pInterpolate, LISTENER_TYPE_FOCUS);
            m_FocusAnimator.startNow();
        }

        if ((nCoverAni & MapAnimator.ANITYPE_NANGLE) != 0) {
            m_NAngleAnimator = new MapAnimator(pCurLson, pAimLson, iDurTime, pInterpolate, MapAnimator.ANITYPE_NANGLE);
            m_NAngleAnimator.startNow();
        }

        if ((nCoverAni & LISTENER_TYPE_3D) != 0) {
            m_DAngleAnimator = new MapAnimator(pCurLson, pAimLson, iDurTime, pInterpolate, LISTENER_TYPE_3D);
            m_DAngleAnimator.startNow();
        }

        // START is dispatched once per call, even when several sub-animators were created.
        dispatchAnimationChanged(LISTENER_VALUE_ANI_START);

        m_bDirty = true;

        // 太远跳转不动画
        if (iDurTime > 3000) {
            stopAnimation(nCoverAni, true);

            clean();
        } else {
            // Only a render request is made here; the animators advance when stepAnimation is
            // called.
            repaint();
        }

    }

    public MapZoomer getZoomer() {
        return m_Zoomer;
    }

    /**
     * Returns true while the animator still has frames. On its last step it writes the end values,
     * clears the dirty flag and dispatches END, so an animation covering two types sends END
     * twice. A null animator returns false with no effect.
     */
    private boolean stepSubAnimation(MapAnimator pAnim) {
        boolean bHas = false;
        if (pAnim != null) {
            bHas = pAnim.getInterpolation(m_InterpolatPoint);
            if (bHas) {
                if ((pAnim.m_iAniType & LISTENER_TYPE_FOCUS) != 0) {
                    setCenter((int) m_InterpolatPoint.m_iLon, (int) m_InterpolatPoint.m_iLat);
                }

                if ((pAnim.m_iAniType & MapAnimator.ANITYPE_ZOOM) != 0) {
                    setZoomVal(m_InterpolatPoint.m_iZoom);
                }

                if ((pAnim.m_iAniType & MapAnimator.ANITYPE_NANGLE) != 0) {
                    // bAjust true means an animation reaching angle 0 also switches rotation off.
                    rotate((int) m_InterpolatPoint.m_iNAngle, true);
                }

                if ((pAnim.m_iAniType & LISTENER_TYPE_3D) != 0) {
                    // No 3D dispatch happens here; 3D listeners are reached only through
                    // onAngleChanged.
                    m_3DController.setAngle((int) m_InterpolatPoint.m_i3DAngle);
                }

            } else {
                pAnim.getEnd(m_InterpolatPoint);
                if ((pAnim.m_iAniType & LISTENER_TYPE_FOCUS) != 0) {
                    setCenter((int) m_InterpolatPoint.m_iLon, (int) m_InterpolatPoint.m_iLat);
                }

                if ((pAnim.m_iAniType & MapAnimator.ANITYPE_ZOOM) != 0) {
                    setZoomVal(m_InterpolatPoint.m_iZoom);
                }

                if ((pAnim.m_iAniType & MapAnimator.ANITYPE_NANGLE) != 0) {
                    rotate((int) m_InterpolatPoint.m_iNAngle, true);
                }

                if ((pAnim.m_iAniType & LISTENER_TYPE_3D) != 0) {
                    m_3DController.setAngle((int) m_InterpolatPoint.m_i3DAngle);
                }

                clean();
                dispatchAnimationChanged(LISTENER_VALUE_ANI_END);
            }
        }

        return bHas;
    }

    /**
     * Steps zoom, focus, north angle and 3D angle in that order, nulling each animator once it
     * reports done so its END is sent only once; returns true while any is still running.
     */
    public synchronized boolean stepAnimation() {
        boolean bRet = false;

        if (stepSubAnimation(m_ZoomAnimator)) {
            bRet = true;
        } else {
            m_ZoomAnimator = null;
        }

        if (stepSubAnimation(m_FocusAnimator)) {
            bRet = true;
        } else {
            m_FocusAnimator = null;
        }

        if (stepSubAnimation(m_NAngleAnimator)) {
            bRet = true;
        } else {
            m_NAngleAnimator = null;
        }

        if (stepSubAnimation(m_DAngleAnimator)) {
            bRet = true;
        } else {
            m_DAngleAnimator = null;
        }

        return bRet;
    }

    /**
     * Without bJump, or for a null animator, nothing is applied and the map stays at its current
     * intermediate state; with bJump the end values are written at once.
     */
    private void stopSubAnimation(MapAnimator pAnim, boolean bJump) {
        if (bJump && pAnim != null) {

            pAnim.getEnd(m_InterpolatPoint);

            if ((pAnim.m_iAniType & LISTENER_TYPE_FOCUS) != 0) {
                setCenter((int) m_InterpolatPoint.m_iLon, (int) m_InterpolatPoint.m_iLat);
            }

            if ((pAnim.m_iAniType & MapAnimator.ANITYPE_ZOOM) != 0) {
                setZoomVal(m_InterpolatPoint.m_iZoom);
            }

            if ((pAnim.m_iAniType & MapAnimator.ANITYPE_NANGLE) != 0) {
                rotate((int) m_InterpolatPoint.m_iNAngle, true);
            }

            if ((pAnim.m_iAniType & LISTENER_TYPE_3D) != 0) {
                m_3DController.setAngle((int) m_InterpolatPoint.m_i3DAngle);
            }
        }
    }

    /**
     * Each flagged animator is optionally jumped to its end and then dropped, while unflagged ones
     * keep running. No END event is dispatched here.
     */
    public synchronized void stopAnimation(int nFlag, boolean bJump) {
        if ((nFlag & LISTENER_TYPE_FOCUS) != 0) {
            stopSubAnimation(m_FocusAnimator, bJump);
            m_FocusAnimator = null;
        }

        if ((nFlag & MapAnimator.ANITYPE_ZOOM) != 0) {
            stopSubAnimation(m_ZoomAnimator, bJump);
            m_ZoomAnimator = null;
        }

        if ((nFlag & LISTENER_TYPE_3D) != 0) {
            stopSubAnimation(m_DAngleAnimator, bJump);
            m_DAngleAnimator = null;
        }

        if ((nFlag & MapAnimator.ANITYPE_NANGLE) != 0) {
            stopSubAnimation(m_NAngleAnimator, bJump);
            m_NAngleAnimator = null;
        }
    }

    /**
     * Offsets the window centre by (x, y) pixels and moves the focus to the map point under it;
     * e.g. a window starting at 0 with width 800 has centre 400, so x = 50 converts pixel 450.
     */
    public void scrollBy(int x, int y) {

        int tx = m_Window.m_iStartX + m_Window.m_iWindowWidth / 2;
        int ty = m_Window.m_iStartY + m_Window.m_iWindowHeight / 2;

        int ax = tx + x;
        int ay = ty + y;

        MapCoordinate tmp = new MapCoordinate();

        m_Projection.fromPixels(ax, ay, tmp);

        // Same bounds box as setCenter: a scroll that would leave it is dropped without notifying
        // anyone.
        if (tmp.x < 2.34E07 || tmp.x > 648000000
                || tmp.y < -72000000 || tmp.y > 288000000)
            return;

        m_Focus.x = tmp.x;
        m_Focus.y = tmp.y;

        while (m_Focus.x < -MapProjection.MAXLON) {
            m_Focus.x += MapProjection.MAXLON * 2;
        }
        while (m_Focus.x > MapProjection.MAXLON) {
            m_Focus.x -= MapProjection.MAXLON * 2;
        }
        if (m_Focus.y < -MapProjection.MAXLAT) {
            m_Focus.y = -MapProjection.MAXLAT;
        }
        if (m_Focus.y > MapProjection.MAXLAT) {
            m_Focus.y = MapProjection.MAXLAT;
        }
        dispatchFocusChanged();
    }

    void repaint() {
        m_Surface.requestRender();
    }

    public boolean isDirty() {
        return m_bDirty;
    }

    void clean() {
        m_bDirty = false;
    }

    /**
     * Called by M3DController after the constructor registered this controller; forwards the tilt
     * to 3D listeners by reading it back from the controller rather than using the argument.
     */
    @Override
    public void onAngleChanged(int angle) {
        dispatchDAngleChanged();
    }
}
