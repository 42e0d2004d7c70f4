/*
 * Lays out a map point's text label, places it on screen without overlapping rectangles other
 * labels and icons have already claimed, and draws its icon and white-outlined text. The
 * constructor splits ctrlVal into priority, icon mode and label mode, wraps long text and builds a
 * box relative to the anchor pixel. Each frame, registIconPos adds static icon boxes to a shared
 * rectangle list. resetPos then projects lon/lat, tests the box against that list, tries up to
 * three shifted spots, claims a rectangle and sets drawn. onDraw reads drawn to decide whether to
 * paint the text bitmap, which is built lazily and freed by recycle.
 */
package com.evleria.m3d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewConfiguration;

import com.evleria.maplet.mapex.MapPointEx;

import java.util.ArrayList;
import java.util.List;

public class M3DPointLabel implements Comparable<M3DPointLabel> {
    /**
     * Integer map coordinates handed to M3DEngine.lonlatToPixel; set through setLonLat.
     */
    int lon;
    int lat;
    
    private short id;
    private int confType;
    
    String text;
    private int color;
    
    /**
     * Direction index 0..3 for the next collision shift in resetPos; it persists across frames, so
     * a failed placement resumes the rotation from a new direction.
     */
    private byte curpos = 0;
    /**
     * Box offset below a static icon and the step size for collision shifts; forced to 0 when
     * there is no icon.
     */
    private byte iconsize=10;
    /**
     * Pixel size of the whole wrapped text block, assigned by measure or measureEn.
     */
    private short textWidth;
    private short textHeight;
    /**
     * Created once by buildTexBmp and reused until recycle sets it back to null.
     */
    private Bitmap textBitmap;
    private Bitmap iconBitmap;
    
    /**
     * Result of the last resetPos placement; onDraw paints the text only when it is true.
     */
    private boolean drawn=false;
    
     
    /**
     * Hundreds digit of ctrlVal; a dynamic label with priority 5 or less gives up at its first
     * collision instead of trying shifted spots.
     */
    public int priority = 0;

    /**
     * Tens digit of ctrlVal, one of the ICON_CTRL_* values.
     */
    private int iconCtrl = ICON_CTRL_NOICON;;

    /**
     * Ones digit of ctrlVal; NOICON means the text label is never placed.
     */
    private int labelCtrl = ICON_CTRL_NOICON;
    
    private Paint paint = new Paint();
    
    /**
     * Text box relative to the anchor pixel; resetPos overwrites it when a shifted spot succeeds.
     */
    private LabelRect rect = new LabelRect();
    
    private static final int ICON_CTRL_NOICON=0;  //不显示图标
    private static final int ICON_CTRL_DYNICON=1;  //动态隐藏显示图标
    private static final int ICON_CTRL_STATICON=2; //固定显示图标标
    
    /**
     * Side of the square hit box in getTouchableBounds: four times the platform touch slop.
     */
    private static final int MINIMUM_TOUCH_DIAMETER;

    static {
        // Diameter of the minimum touch zone in pixel
        MINIMUM_TOUCH_DIAMETER = ViewConfiguration.getTouchSlop() * 4;
    }
    
    /**
     * One wrapped line: characters start up to end, and the x offset that centers the line inside
     * the block.
     */
    private static class TextBreak{
    	int start;
    	int end;
    	int startposx;    	
    	TextBreak (int _s,int _e,int _x){
    		start=_s;end=_e;startposx =_x;
    	}
    }
    /**
     * Stays null when the text fits on one line, which buildTexBmp then draws as one string.
     */
    private List<TextBreak> textBreaks=null;
    public M3DPointLabel(String ptext,short conftype,int ctrlVal,short id,int fontsize,Bitmap iconb,int fontColor){
        this.id=id;
    	text=ptext;
    	color=fontColor;
    	confType = conftype;
        paint.setStrokeWidth(4);
        paint.setTextSize(fontsize);
        
        // Example: ctrlVal 712 gives priority 7, iconCtrl 1 (dynamic) and labelCtrl 2 (static).
        priority=(ctrlVal/100)%10;
        iconCtrl=(ctrlVal/10)%10;
        labelCtrl=(ctrlVal/1)%10;
        
        // Text with only codes up to 0x100 is wrapped at spaces; any other text is broken by pixel
        // width.
        if(isEnglish(text)) {
        	textBreaks = measureEn(ptext,paint,fontsize);
        } else {
        	textBreaks=measure(ptext,paint,fontsize);
        }

        // Example: a 20x30 icon gives max(12, 18) = 18.
        if(iconCtrl!=ICON_CTRL_NOICON){
           if(iconb!=null)
        	  iconsize =(byte) Math.max(iconb.getHeight()*3/5,iconb.getWidth()*3/5);
           else
        	  iconsize=10;//默认大小
        }else{
        	iconsize=0;
        }
        iconBitmap=iconb;
                 
        // Padding is added here because measure and measureEn assign textWidth outright, so adding
        // it earlier would be lost.
        textWidth+=4;
        // A static label is centered horizontally and starts iconsize pixels below the anchor,
        // under the icon; a dynamic label is centered on the anchor. A NOICON label keeps an empty
        // box.
        if(ICON_CTRL_STATICON==labelCtrl){
            rect.minx = (short)(-textWidth/2);
            rect.maxx = (short)(rect.minx+textWidth);
            rect.miny = iconsize;
            rect.maxy = (short)(rect.miny+textHeight);
        }else if(ICON_CTRL_DYNICON==labelCtrl){
            rect.minx = (short)(-textWidth/2);
            rect.maxx = (short)(rect.minx+textWidth);
            rect.miny = (short)(-textHeight/2);
            rect.maxy = (short)(rect.miny+textHeight);        	
        }
    }
        
    /**
     * Draws every line twice, first a 4 px white stroke and then a fill in the label color, so the
     * fill sits on top and leaves a white halo. The first baseline is one line height minus
     * descent plus a 2 px margin, and each later line is one line height lower.
     */
    private void buildTexBmp(){
        if(textBitmap==null){
            textBitmap = Bitmap.createBitmap(textWidth+4,textHeight+4,Bitmap.Config.ARGB_4444);
            textBitmap.eraseColor(Color.argb(0,255,255,255)); //透明
            Canvas canvas = new Canvas(textBitmap);  // 得到画布对象
            short singleTextHeight = (short)(paint.descent() - paint.ascent());
            int posx = 2;
            int posy = (int)(singleTextHeight - paint.descent()) + 2;
            if(textBreaks!=null){
               final int py=posy;
               paint.setAntiAlias(true);
               paint.setStyle(Paint.Style.STROKE);  
               paint.setARGB(255, 255, 255, 255); //外轮廓白色
               for(int i=0;i<textBreaks.size();i++){
		            TextBreak tb =textBreaks.get(i);
		            canvas.drawText(text,tb.start,tb.end,tb.startposx+posx,posy,paint);
		            posy =posy+singleTextHeight;
               }
               
               // Returns to the first baseline so the fill pass lines up with the outline pass.
               posy =py;
               paint.setAntiAlias(true);
               paint.setStyle(Paint.Style.FILL);
               for(int i=0;i<textBreaks.size();i++){
				TextBreak tb =textBreaks.get(i);
				// The shared paint was set to white for the outline, so the label color must be
				// set again before filling.
				paint.setColor(color);
				canvas.drawText(text,tb.start,tb.end,tb.startposx+posx,posy,paint);
				posy =posy+singleTextHeight;
               }
            	
            }else{
                 paint.setAntiAlias(true);
                 paint.setStyle(Paint.Style.STROKE);  
                 paint.setARGB(255, 255, 255, 255); //外轮廓白色
                 canvas.drawText(text, posx, posy, paint);
                 paint.setAntiAlias(true);
                 paint.setStyle(Paint.Style.FILL );
                 paint.setColor(color); 
            	 canvas.drawText(text, posx, posy, paint);
            }            
        }
    }
    
    //折叠文字
    private List<TextBreak> measure(String text,Paint paint,int fontsize){
        List<TextBreak> textBreaks = null;
        short tHeight =(short)( (paint.descent() - paint.ascent())); 
        textWidth = (short)paint.measureText(text);
        textHeight = tHeight;
        final int pixellimit = fontsize*6;
        final int widthToBreak = fontsize*4;
        if(textWidth>pixellimit){
    	    textHeight =0;
            textBreaks = new ArrayList<TextBreak>();
            int embraseIndex = text.indexOf('(');
            if(-1==embraseIndex){
                embraseIndex = text.indexOf("\uff08");
            }
            final int breaklength = -1!=embraseIndex ? embraseIndex:text.length();
            short remainLength = textWidth;
    	    int start =0;
            if(-1!=embraseIndex){
                remainLength = (short)paint.measureText(text, start, embraseIndex);
            }
    	    // The leftover that ends the loop can be up to pixellimit, so it may be wider than a
    	    // cut line.
    	    while(remainLength > pixellimit){
                // 文字宽度大于预设范围，折叠文字
                int count = paint.breakText(text, start,breaklength, true, widthToBreak, null);
                textBreaks.add(new TextBreak(start,start+count,0));
   	            textHeight += tHeight;
                start = start+count;                
                remainLength = (short)paint.measureText(text, start, breaklength);                	
        	}
        	if(remainLength>0){          		
        		// A leftover wider than widthToBreak sets the block width, and the earlier lines
        		// are indented by half the difference to stay centered.
        		if(remainLength>widthToBreak){
        		   textWidth = remainLength;
        		   for(TextBreak tb:textBreaks){
        		      tb.startposx = (remainLength - widthToBreak)/2;
        		   }
        		   textBreaks.add(new TextBreak(start,breaklength,0));
   		        }else{
   		           textWidth = (short)widthToBreak;
   		           textBreaks.add(new TextBreak(start,breaklength,(widthToBreak - remainLength)/2));
   		        }
        		
       	        textHeight +=tHeight;
        	}
         
        	// A bracket part wider than the block sets the width and shifts the earlier lines
        	// right to re-center them; a narrower one is centered itself.
        	if(-1!=embraseIndex){
        		final short emWidth = (short)paint.measureText(text,embraseIndex,text.length());
        		if(emWidth>=textWidth){
	        		for(TextBreak tb:textBreaks){
	      		      tb.startposx += (emWidth - textWidth)/2;
	      		    }
        			textBreaks.add(new TextBreak(embraseIndex,text.length(),0));
        			textWidth = emWidth;
        		}else{
        			textBreaks.add(new TextBreak(embraseIndex,text.length(),(textWidth - emWidth)/2));
        		}
   	            textHeight +=tHeight;
        	}
        } 
        return textBreaks;
    }
    //英文自动换行
    private List<TextBreak> measureEn(String text,Paint paint,int fontsize){
        List<TextBreak> textBreaks = null;
        short tHeight =(short)( (paint.descent() - paint.ascent())); 
        textWidth = (short)paint.measureText(text);
        textHeight = tHeight;
        final int pixellimit = fontsize*8;
        if(textWidth>pixellimit && -1 !=text.indexOf(' ')){
    	    textWidth =0;
            textBreaks = new ArrayList<TextBreak>();
    	    int start =0;
    	    while(start<text.length()){
    	    	int spac=text.indexOf(' ',start);
    	    	if(-1==spac){
    	    		textBreaks.add(new TextBreak(start,text.length(),0));
    	    		 textWidth = (short)Math.max(textWidth,paint.measureText(text, start, text.length()));
    	    		 start=text.length();
    	    		continue;
    	    	}
    	    	float length = paint.measureText(text, start, spac);
    	    	final float plength = length;
    	    	int lastspac= spac;
    	    	while(length<pixellimit){
    	    		lastspac= spac;
    	    		spac=text.indexOf(' ',spac+1);
    	    		if(-1 != spac){
    	    		  length = paint.measureText(text, start,spac);	
    	    		}else{
    	    	      length = paint.measureText(text, start,text.length());
    	    	      //剩余文字能放下或超出不多时，并入本行
    	    	      if(length<pixellimit || length-plength<fontsize*2){
    	    	    	  lastspac=text.length();
    	    	      }
    	    	      break;
    	    		}
    	    	}
    	    	textBreaks.add(new TextBreak(start,lastspac,0));
    	    	textWidth = (short)Math.max(textWidth,paint.measureText(text, start, lastspac));
    	    	// Skips the space; when lastspac is the text length, start passes the end and the
    	    	// loop stops.
    	    	start=lastspac+1;
    	    }
    	    
    	    for(TextBreak tb:textBreaks){
    	      tb.startposx = (textWidth - (short)paint.measureText(text, tb.start, tb.end))/2;
    		}    	 
    	    textHeight =(short)(textBreaks.size()*tHeight);
         } 
        return textBreaks;
    }
    
  //是否为英文
    private boolean isEnglish(String text) {
		for(int i = 0;i<text.length();i++ ) {
			if( text.charAt(i) > 0x100) {
				return false;
			}
		}
		return true;
	}
    
    /**
     * Frees only the text bitmap; buildTexBmp recreates it on the next successful placement.
     */
    public void recycle(){
        if(textBitmap!=null){
           textBitmap.recycle();
           textBitmap=null;
        }
    }
    
    public void setLonLat(int _lon,int _lat){
    	lon=_lon;
    	lat=_lat;
    }
    
    /**
     * Claims the screen box of a static icon in the shared list so labels placed afterwards avoid
     * it. The projected pixel packs x in the high 16 bits and y in the low 16, each read as a
     * signed short. Anchors outside x 0..ww or y miny..wh claim nothing.
     */
    public void  registIconPos(final int ww,final int wh, final int miny,
    		                   List<LabelRect> curRectList){
        if(iconCtrl == ICON_CTRL_STATICON){
        	if(iconBitmap!=null){
	            final int sxy = M3DEngine.lonlatToPixel(lon, lat,0);
	            final int x = (short)(sxy >> 16);
	            final int y = (short)(sxy  & 0xFFFF); 
	            if(y<miny || y>wh || x < 0 || x>ww) return;
	             
	            final LabelRect rect = new LabelRect();        	
	            rect.minx = (short)(x - iconBitmap.getWidth()/2);
	            rect.maxx = (short)(x + iconBitmap.getWidth()/2);
	            rect.miny = (short)(y - iconBitmap.getHeight()/2);
	            rect.maxy = (short)(y + iconBitmap.getHeight()/2);
	            curRectList.add(rect);
        	}
        }       
    }
    
    /**
     * Claims a free box for the text, or clears drawn when none is found or the anchor is off
     * screen.
     */
    public void resetPos(final int ww,final int wh,
    		             final int miny,List<LabelRect> curRectList) {
        if(labelCtrl == ICON_CTRL_NOICON) {
    	  drawn = false;
    	  return;
    	}
    
    	final int sxy = M3DEngine.lonlatToPixel(lon, lat,0);
    	final int x = (short)(sxy >> 16);
    	final int y = (short)(sxy  & 0xFFFF);
        if(y<miny || y>wh || x < 0 || x>ww)  {
      	   drawn = false;
      	   return;
        }

        final LabelRect rrext = new LabelRect(rect);
        rrext.translate(x, y); 
        // A dynamic label first tests its bare centered box without the icon area; a low priority
        // one stops at the first hit.
        if(ICON_CTRL_DYNICON == labelCtrl){ //标签不避让图标        	
            if (!rrext.intersect(curRectList)) { //检测与现有的空间矩形重叠
                curRectList.add(rrext);
                buildTexBmp();
                drawn = true;
                return;
            }else if(priority<=5){
        	   drawn = false;
        	   return;
            }
        }
        
        // Adds a square of ±2/3 iconsize around the anchor, for example ±12 px for iconsize 18, so
        // the text keeps clear of the icon.
        if(iconCtrl == ICON_CTRL_DYNICON && iconBitmap!=null) { //动态图标
     	   rrext.extendToInc(x - (iconsize*2)/3, y-(iconsize*2)/3, x+(iconsize*2)/3, y+(iconsize*2)/3);
        }
        if(!rrext.intersect(curRectList)) {
      	   curRectList.add(rrext);
      	   buildTexBmp();
      	   drawn = true;
        }else { //与原地图点标记发生碰撞
         	//在一合适的位置上重合并区域
        	final LabelRect rr = new LabelRect(rect);
        	final LabelRect rrext1= new LabelRect();
        	rr.translate(x, y); 
        	rrext1.copy(rr);
            if(iconCtrl == ICON_CTRL_DYNICON && iconBitmap!=null) { //动态图标
         	   rrext1.extendToInc(x - (iconsize*2)/3, y-(iconsize*2)/3, x+(iconsize*2)/3, y+(iconsize*2)/3);
            }
         	int trycount = 0;
         	// Shifts add up: curpos 0 moves up-right, 1 up-left, 2 down-left, 3 down-right. Steps
         	// 0 then 1 cancel horizontally, leaving the box textHeight+2*iconsize higher.
         	while(rrext1.intersect(curRectList) && trycount<3) {
         		if(curpos == 0)
         			rr.translate(textWidth/2+iconsize, -textHeight/2-iconsize);
         		else if(curpos == 1)
         			rr.translate(-textWidth/2-iconsize, -textHeight/2-iconsize);
         		else if(curpos == 2)
         			rr.translate(-textWidth/2-iconsize, textHeight/2+iconsize);
         		else if(curpos == 3)
         			rr.translate(textWidth/2+iconsize, textHeight/2+iconsize);
         		curpos++;
         		curpos = (byte)(curpos % 4);
             	trycount++;       
             	rrext1.copy(rr);
            	if(iconCtrl == ICON_CTRL_DYNICON && iconBitmap!=null) { //动态图标
               	   rrext1.extendToInc(x - (iconsize*2)/3, y-(iconsize*2)/3, x+(iconsize*2)/3, y+(iconsize*2)/3);
             	}	         		
         	}
          
         	// After three failed shifts, advancing curpos makes the next frame start from another
         	// direction.
         	if(rrext1.intersect(curRectList)) { //向4个方向移动3次仍然存在矩形重叠
          	  curpos++;
          	  curpos = (byte)(curpos % 4);
          	  drawn = false;
         	}else { //没有矩形重叠
         	    // Stores the found spot in rect relative to the anchor, so onDraw and later frames
         	    // use it.
         	    if(trycount!=0){//保存防碰撞时的矩形
          		   rr.getTranslate(rect, -x, -y);
          		}
          		curRectList.add(rrext1);
          		buildTexBmp();
          		drawn = true;
         	}         	
       }
    }

    /**
     * Record of the last onDraw result, used for the touch hit box.
     */
    private boolean hasBeenDrawn=false;
    private int hasBeenDrawX = 0,hasBeenDrawY=0;
    public boolean drawn(){ return hasBeenDrawn;	}
	public int drawnX(){return hasBeenDrawX;}
	public int drawnY(){return hasBeenDrawY;}
    //自绘图标与文字
    public boolean onDraw(Canvas canvas,final int ww,final int wh,final int miny) {
    	hasBeenDrawn = false;
    	
        if(iconCtrl == ICON_CTRL_STATICON){
        	if(iconBitmap!=null){
	        	final int sxy = M3DEngine.lonlatToPixel(lon, lat,0);
	            final short x = (short)(sxy >> 16);
	            final short y = (short)(sxy  & 0xFFFF); 
	            if(y<miny || y>wh || x < 0 || x>ww) return false;
	            canvas.drawBitmap(iconBitmap, x - iconBitmap.getWidth() / 2, y - iconBitmap.getHeight()/2, null);
	            hasBeenDrawX = x;
	            hasBeenDrawY = y;
	            hasBeenDrawn = true;
        	}
        }
    	if(!drawn) return false;
    	
    	final int sxy = M3DEngine.lonlatToPixel(lon, lat,0);
    	final short x = (short)(sxy >> 16);
    	final short y = (short)(sxy  & 0xFFFF); 
        if(y<miny || y>wh || x < 0 || x>ww) return false;
        
        if(iconBitmap != null && iconCtrl == ICON_CTRL_DYNICON){
        	canvas.drawBitmap(iconBitmap, x - iconBitmap.getWidth()/2, y - iconBitmap.getHeight()/2, null);
        }        
    	canvas.drawBitmap(textBitmap, rect.minx + x, rect.miny + y, null);	
    	hasBeenDrawX = x;
        hasBeenDrawY = y;
	    hasBeenDrawn = true;
        return true;
	}
    //获取Point
    public MapPointEx getPoint(){
        return new MapPointEx(lon,lat,this.text,this.confType,this.id);
    }
    
    /**
     * Square of MINIMUM_TOUCH_DIAMETER centered on the last drawn anchor; a touch slop of 8 gives
     * a 32 px box from x-16 to x+16.
     */
    public Rect getTouchableBounds() {
       final int touchW = MINIMUM_TOUCH_DIAMETER;
       final int touchL = hasBeenDrawX - touchW/2;
       final int touchH = MINIMUM_TOUCH_DIAMETER;
       final int touchT = hasBeenDrawY - touchH/2;      
       touchableBound.set(touchL, touchT,touchL+touchW, touchT+touchH);
       return touchableBound;
    }
    
    /**
     * One Rect per label, overwritten and returned by every getTouchableBounds call.
     */
    private Rect touchableBound= new Rect();
    
	/**
	 * Higher priority sorts first: comparing a priority 7 label against a priority 3 one returns
	 * 3-7 = -4.
	 */
	public int compareTo(M3DPointLabel label) {
		return label.priority - priority;
	}
}
