/*
 * Drives a GLSurfaceView frame loop on top of M3DEngine and mirrors the map controller's state
 * into it. Focus, rotation and zoom changes reach the engine through the status listener, and
 * onSurfaceCreated loads engine data, uploads background and sky textures and pushes the same
 * state once. Each frame calls beforeRender on every layer, renders with the eye and look-at point
 * from M3DController, then calls onRender. Queued snapshot messages are filled only on a settled
 * frame, and a Handler then paints the surface's 2D content into each bitmap and delivers the
 * message.
 */
package com.evleria.m3d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;

import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.MapRotator;
import com.evleria.maplet.mapex.MapZoomer;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class M3DRenderer implements GLSurfaceView.Renderer, MapController.MapStatusListener {
private List<M3DSurface.M3DLayer> lisList;
private List<DataLoadingListener> dataLisList;
interface DataLoadingListener {
public void onDataLoaded();
}

private M3DSurface surface;
private M3DController m_3DCtrl;
private MapCoordinate m_Focus;
private MapZoomer m_Zoomer;
private MapRotator m_Rotator;
private MapController m_MapCtrl;
private String datadir;
/**
 * The focus, zoomer and rotator references are cached here, so later reads see the controller's
 * current values. Registering for every status type lets onMapStatusChanged receive focus, rotate
 * and zoom events.
 */
public M3DRenderer(M3DSurface surf, M3DController cont, MapController mapController, String dir) {
super();
lisList=new ArrayList<M3DSurface.M3DLayer>();
dataLisList=new ArrayList<DataLoadingListener>();
snapShotMsgList=new ArrayList<Message>();
datadir = dir;

surface = surf;
m_3DCtrl = cont;
m_MapCtrl = mapController;
m_Focus = mapController.getCenterRef();
m_Zoomer = mapController.getZoomer();
m_Rotator = mapController.getRotator();
m_MapCtrl.registerStatusListener(this, MapController.LISTENER_TYPE_ALL);


}

public void addDataLoadingListener(DataLoadingListener lis) {
if(!dataLisList.contains(lis)) {
dataLisList.add(lis);
}
}
public void removeDataLoadingListener(DataLoadingListener lis) {
dataLisList.remove(lis);
}
public void addM3DLayer(M3DSurface.M3DLayer lis) {
synchronized (lisList) {
if(!lisList.contains(lis)) {
lisList.add(lis);
}
}
}
public void removeM3DLayer(M3DSurface.M3DLayer lis) {
synchronized (lisList) {
lisList.remove(lis);
}
}

private int mBGTex;
private int mSkyTex1;
private int mSkyTex2;
public void setMapBGTex(int bgid, int skyid1, int skyid2) {
mBGTex = bgid;
mSkyTex1=skyid1;
mSkyTex2=skyid2;
}

public void onDrawFrame(GL10 gl) {
boolean snapable=false;
synchronized (lisList) {
for(M3DSurface.M3DLayer lis:lisList) {
lis.beforeRender(gl);
}
}
int ret=M3DEngine.render(1 , m_3DCtrl.ex, m_3DCtrl.ey, m_3DCtrl.ez, 
m_3DCtrl.lx, m_3DCtrl.ly, m_3DCtrl.lz);

// Only a settled frame (no animation step, nothing pending) can be captured
if (!m_MapCtrl.stepAnimation() && ret == 0) {
snapable=true;
} else {
// A running animation step or a nonzero render result means the image is not final, so another
// frame is requested; in dirty-only render mode the loop would otherwise stop.
surface.requestRender();
}

synchronized (lisList) {
for(M3DSurface.M3DLayer lis:lisList) {
lis.onRender(gl,ret);
}
}

if(snapable) {
synchronized (snapShotMsgList) {
if(snapShotMsgList.size()!=0) {
for(Message msg:snapShotMsgList) {
	// arg1 set to 1 marks a message whose bitmap already holds pixels, so a message left from an
	// earlier frame is not read twice.
	if(msg.arg1!=1) {	
	Bitmap bmp=(Bitmap) msg.obj;
	takeSnapShot(gl,bmp);
	msg.arg1=1;
	}
	}
// Finishing is handed to the Handler, which runs on the thread that built this renderer, so the 2D
// drawing and message delivery happen off the GL thread.
handler.sendEmptyMessage(0);

}
}
}

surface.postInvalidate();
}

/**
 * Empties the queue from the end backwards, draws the surface's onDraw content over the captured
 * GL pixels, then sends each message back to its own target.
 */
private Handler handler = new Handler() {
@Override
public void handleMessage(Message msg) {
synchronized (snapShotMsgList) {
if(snapShotMsgList.size()!=0) {
Canvas canvas=new Canvas();				
for(int i=snapShotMsgList.size()-1;i>=0;i--) {
Message bmpMsg=snapShotMsgList.remove(i);
if(bmpMsg!=null&&bmpMsg.obj!=null) {
	canvas.setBitmap((Bitmap) bmpMsg.obj);
surface.onDraw(canvas);
try {
bmpMsg.sendToTarget();
} catch (Exception e) {

}
}
}
}
}
}				
};

private void takeSnapShot(GL10 gl,Bitmap bitmap) {
if(bitmap!=null) {
bitmap.eraseColor(Color.BLACK);
int x = 0;
int y = 0;
int width=bitmap.getWidth();
int height=bitmap.getHeight();
int bitmapBuffer[] = new int[width * height];
int bitmapSource[] = new int[width * height];
IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
intBuffer.position(0);

gl.glReadPixels(x, y, width, height, GL10.GL_RGBA,
GL10.GL_UNSIGNED_BYTE, intBuffer);

// Swap red/blue channels and flip rows vertically (GL origin is bottom-left)
int offset1 = 0, offset2 = (height - 1) * width;
for (int i = 0; i < height; i++) {
for (int j = 0; j < width; j++) {
int texturePixel = bitmapBuffer[offset1 + j];
// glReadPixels writes R,G,B,A bytes, which read as an int on a little-endian device give
// 0xAABBGGRR; swapping bytes 0 and 2 yields Android's 0xAARRGGBB, so 0xFF112233 becomes
// 0xFF332211.
int blue = (texturePixel >> 16) & 0xff;
int red = (texturePixel << 16) & 0x00ff0000;
int pixel = (texturePixel & 0xff00ff00) | red | blue;
// Source row i lands in row height-1-i, so with height 3 row 0 is written to row 2.
bitmapSource[offset2 + j] = pixel;
}
offset1 += width;
offset2 -= width;
}

bitmap.setPixels(bitmapSource, 0,width, x, y, width, height);

}
}

private List<Message> snapShotMsgList;
/**
 * msg.obj must be the Bitmap to fill. A null message or one already queued is ignored, and the
 * filled bitmap is returned through the message's target after a settled frame.
 */
public void snapShot(Message msg) {	
if(msg==null) 
return;
synchronized (snapShotMsgList) {
if(!snapShotMsgList.contains(msg)) {
snapShotMsgList.add(msg);
}			
}
}

public void onSurfaceChanged(GL10 tGL, int width, int height) {
M3DEngine.resize(width, height, 30, 5.0f, 5000.0f);
synchronized (lisList) {
for(M3DSurface.M3DLayer lis:lisList) {
lis.onSurfaceChanged(tGL, width, height);
}
}
					m_3DCtrl.onSizeChanged(width, height, 0, 0);
}

public void onSurfaceCreated(GL10 tGL, EGLConfig config) {
M3DEngine.load(datadir);
// Each texture is uploaded only when an id was set and the engine reports status 0 for its slot;
// the temporary bitmap is recycled right after setRes.
if(mBGTex!=0) {
if(M3DEngine.getResStat(2)==0) {

Bitmap bmp=getBitmap(mBGTex);
if(bmp!=null) {
M3DEngine.setRes(2, bmp);
bmp.recycle();
}
}
}

if(mSkyTex1!=0)
if(M3DEngine.getResStat(3)==0) {
Bitmap bmp=getBitmap(mSkyTex1);
if(bmp!=null) {
M3DEngine.setRes(3, bmp);
bmp.recycle();
}
}

if(mSkyTex2!=0)
if(M3DEngine.getResStat(4)==0) {
Bitmap bmp=getBitmap(mSkyTex2);
if(bmp!=null) {
M3DEngine.setRes(4, bmp);
bmp.recycle();
}
}
M3DEngine.scale(0.05f, 0.05f, 0.05f);

if(!surface.isShowTiles())
M3DEngine.glmEnable(9);
M3DEngine.glmDisable(4);
M3DEngine.setCenter(m_Focus.x, m_Focus.y);
M3DEngine.setzoomval((int) m_Zoomer.getZoomVal());
// Angle 0 turns rotation off instead of rotating by zero; other angles are passed negated, so 30
// becomes -30.
if(m_Rotator.getAngle()==0) {
M3DEngine.closeRotate();
} else {
M3DEngine.rotate(-m_Rotator.getAngle());
}

synchronized (lisList) {
for(M3DSurface.M3DLayer lis:lisList) {
lis.onRenderReady(tGL);
}
}

// Data listeners run last, after the engine is loaded and every layer is ready.
for(DataLoadingListener lis:dataLisList) {
lis.onDataLoaded();
}

}

public void onMapStatusChanged(int type, int value) {
switch (type) {
case MapController.LISTENER_TYPE_FOCUS:
M3DEngine.setCenter(m_Focus.x, m_Focus.y);
break;

case MapController.LISTENER_TYPE_ROTATE:
if(m_Rotator.getAngle()==0) {
M3DEngine.closeRotate();
} else {
M3DEngine.rotate(-m_Rotator.getAngle());
}
break;

case MapController.LISTENER_TYPE_ZOOM:
M3DEngine.setzoomval((int) m_Zoomer.getZoomVal());
break;
default:
break;
}
}

/**
 * Rasterizes a drawable at its intrinsic size, using ARGB_4444 for non-opaque drawables so alpha
 * is kept and RGB_565 for opaque ones.
 */
private Bitmap getBitmap(int resid) {
Drawable d = surface.getContext().getResources().getDrawable(resid);
Bitmap b = Bitmap.createBitmap(
d.getIntrinsicWidth(),
d.getIntrinsicHeight(),
d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565);
Canvas c = new Canvas(b);
d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
d.draw(c);
return b;
}



}
