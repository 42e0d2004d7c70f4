/*
 * Chains map polyline pieces that share one road name into a single point sequence, finds an
 * on-screen stretch of it for the name, and draws the name there. Callers add pieces with
 * addLonLats, merge them with buildLonLat, place the label with buildLabelCoordinate against a
 * shared list of occupied rectangles, and then call onDraw. The placement is kept as geographic
 * endpoints and reused while it stays visible and free. reset counts down each frame and discards
 * the chain once no placement has renewed it. Names classified by getRoadType are drawn as
 * axis-aligned boards instead of the rotated text bitmap.
 */
package com.evleria.m3d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.FloatMath;

import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.tools.AEELine;
import com.evleria.maplet.tools.LineCliper;

import java.util.ArrayList;
import java.util.List;

public class M3DPlineLabel {

	/**
	 * Number of entries at the front of lonlatList that buildLonLat has already handled; a later
	 * call only works on entries from this index on.
	 */
	private int buildsize;
	/**
	 * Count of valid points in lon and lat; the arrays can be longer, and anything past this count
	 * is stale.
	 */
	private int lonlatcnt = 0;
	/**
	 * Bounding envelope of the pieces merged into the chain so far; it drives both the greedy
	 * joining and the trimming in buildLonLat.
	 */
	private MapEnvelope env = new MapEnvelope();

	private int[] lon;
	private int[] lat;
	/**
	 * Frame countdown: a successful placement sets it to 2, and reset clears the chain once it
	 * goes below zero, so the third reset without a new placement clears it.
	 */
	private int remainCnt;

	/**
	 * Set only by the placement routines; onDraw and getLastPosition do nothing while it is false.
	 */
	private boolean toDraw = false;
	/**
	 * Geographic start and end of the placed label, turned back from pixels so the same spot can
	 * be reprojected after the view moves.
	 */
	private int labelslon = 0, labelslat = 0, labelelon = 0, labelelat = 0;
	/**
	 * Padded text extent in pixels; the drawLabelBoard helpers overwrite both values with unpadded
	 * measurements at their own font sizes.
	 */
	private short textLength;
	private short textHeight;

	private Paint paint;

	private Bitmap texBitmap; 

	private int textBGColor;
	private int textColor;

	public int getTextBGColor() {
		return textBGColor;
	}
	
	/**
	 * Pieces in insertion order until buildLonLat moves joined pieces forward and cuts every
	 * handled piece down to its two endpoints.
	 */
	private List<LonLat> lonlatList = new ArrayList<LonLat>();

	private String text;
	private int fontsize;
	
	/**
	 * One of the constants below, chosen by getRoadType; any value other than OTHERS makes onDraw
	 * draw a board instead of the bitmap.
	 */
	private int labeltype;
	private final static int OTHERS = 0;
	private final static int GUODAO = 1;
	private final static int GUODAO_HIGH = 2;
	private final static int SHENGDAO = 3;
	private final static int SHENGDAO_HIGH = 4;
	private final static int XIANDAO = 5;

	private final static int GUODAOFONTSIZE = 15;
	private final static int HIGHROADFONTSIZE = 17;
	private final static int SHENGDAOFONTSIZE = 13;
	private final static int XIANDAOFONTSIZE = 12;
	
	/**
	 * One reusable square per character of the name, refilled by validatePosition on each attempt.
	 */
	private List<LabelRect> rectList = new ArrayList<LabelRect>();

	/**
	 * The name must not be empty, because validatePosition divides by the number of squares
	 * created here.
	 */
	public M3DPlineLabel(String text, int fontsize, int colorr, int colorg,
			int colorb, int textColor) {
		this.labeltype = getRoadType(text);
		if ( labeltype != OTHERS ) {
			this.text = ToDBC(text);
		}
		else {
			this.text = text;
		}
		this.fontsize = fontsize;
		this.textColor = textColor;
		this.textBGColor = Color.rgb(colorr, colorg, colorb);

		paint = new Paint();
		paint.setTextSize(fontsize);
		textHeight = (short) (paint.descent() - paint.ascent());
		textLength = (short) paint.measureText(text);

		// Built from the constructor argument, so the count matches the name before any ToDBC
		// conversion.
		for (int i = 0; i < text.length(); i++)
			rectList.add(new LabelRect());

		// Adds 2 pixels of margin on each side, which matches the 2-pixel inset used when the text
		// is drawn into texBitmap.
		textHeight += 4;
		textLength += 4;

		// Replaces the measuring paint with one that filters bitmaps, since onDraw uses this paint
		// only to draw the rotated texture.
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}

	/**
	 * Returns a copy in which the ideographic space becomes an ASCII space and each char strictly
	 * between the two bounds is moved down by 65248; for example U+FF27 becomes U+0047.
	 */
	private String ToDBC(String input) {
        char c[] = input.toCharArray();  
        for (int i = 0; i < c.length; i++)  
        {  
            if (c[i] == '　')  
            {  
                c[i] = ' ';  
            }  
            else if (c[i] > '＀'&& c[i] < '｟')  
            {  
                c[i] = (char) (c[i] - 65248);  
  
            }  
        }  
  
        return new String(c);  
    }  
	
	// true when every character is a full-width form or the ideographic space
	private static boolean isEnglish(String charaString) {   
		char c[] = charaString.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if ((c[i] <= '＀' || c[i] >= '｟') && '　' != c[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns OTHERS unless isEnglish accepts the whole name; an empty name passes isEnglish but
	 * matches no prefix, so it also gives OTHERS.
	 */
	public static int getRoadType(String name) {
		if (isEnglish(name)) {
			int labeltype = OTHERS;
			if ( (name.startsWith("Ｇ")) || (name.startsWith("G")) || (name.startsWith("g")) ) {
				// A name of exactly four chars gets the plain type; any other length gets the HIGH
				// variant, which draws the two-colour board.
				if ( name.length() == 4 )
					 labeltype = GUODAO;
				else
					 labeltype = GUODAO_HIGH;					
			} else if ( (name.startsWith("Ｓ")) || (name.startsWith("S")) || (name.startsWith("s")) ) {
				if ( name.length() == 4 )						
					 labeltype = SHENGDAO;
				else
					 labeltype = SHENGDAO_HIGH;
			} else if ( (name.startsWith("Ｘ")) || (name.startsWith("X")) || (name.startsWith("x")) ) {
				labeltype = XIANDAO;
			} else
				labeltype = OTHERS;

			return labeltype;
		} else {
			return OTHERS;
		}
	}

	/**
	 * Called once per frame; the chain, the placement and buildsize are dropped only after
	 * remainCnt runs out, so a label that keeps placing survives.
	 */
	public void reset() {
		remainCnt--;
		if (remainCnt < 0) {
			for (LonLat lonlat : lonlatList) {
				lonlat.lon = null;
				lonlat.lat = null;
			}
			toDraw = false;
			lonlatList.clear();

			lon = null;
			lat = null;

			lonlatcnt = 0;
			buildsize = 0;
		}
	}

	/**
	 * Frees the texture so the next successful placement rebuilds it, and drops all stored pieces.
	 */
	public void recycle() {
		if (texBitmap != null) {
			texBitmap.recycle();
			texBitmap = null;
		}

		for (LonLat lonlat : lonlatList) {
			lonlat.lon = null;
			lonlat.lat = null;
		}
		lonlatList.clear();
	}

	/**
	 * A piece is skipped when an existing one has the same first and last point; both arrays must
	 * be non-empty, and they are kept by reference, not copied.
	 */
	public void addLonLats(int[] lons, int[] lats) {
		for (LonLat lonlat : lonlatList) {
			if (lonlat.lon[0] == lons[0] && lonlat.lat[0] == lats[0]
					&& lonlat.lon[lonlat.lon.length - 1] == lons[lons.length - 1]
					&& lonlat.lat[lonlat.lat.length - 1] == lats[lats.length - 1]) {
				return;
			}
		}

		lonlatList.add(new LonLat(lons, lats));
	}

	/**
	 * Merges pieces added since the last call into lon and lat by greedily joining ends, then
	 * trims the chain to the span between its extreme points along the wider axis of env.
	 */
	public void buildLonLat() {
		if (lonlatList.size() <= buildsize)
			return;

		// With exactly one piece the chain uses that piece's arrays directly, and env becomes a
		// copy of its envelope.
		if (lonlatList.size() == 1) {
			LonLat lonlat = lonlatList.get(0);
			lon = lonlat.lon;
			lat = lonlat.lat;

			lonlatcnt = lonlat.lon.length;
			buildsize = 1;

			env = new MapEnvelope(lonlat.env);
			return;
		}

		// addcnt counts every unhandled piece, including the seed taken below, so the new arrays
		// are always large enough for all joins.
		int i, addcnt = 0;
		for (i = buildsize; i < lonlatList.size(); i++) {
			LonLat lonlat = lonlatList.get(i);
			addcnt += lonlat.lon.length;
		}

		int[] newlon = new int[addcnt + lonlatcnt];
		int[] newlat = new int[addcnt + lonlatcnt];

		// Copies the existing chain, or, when there is none yet, seeds it with the first unhandled
		// piece and marks that piece as handled.
		if (lon != null) {
			for (i = 0; i < lonlatcnt; i++) {
				newlon[i] = lon[i];
				newlat[i] = lat[i];
			}
		} else {
			LonLat lonlat = lonlatList.get(buildsize);

			for (i = 0; i < lonlat.lon.length; i++) {
				newlon[i] = lonlat.lon[i];
				newlat[i] = lonlat.lat[i];
			}

			env = new MapEnvelope(lonlat.env);

			lonlatcnt = lonlat.lon.length;

			buildsize++;
		}

		lon = newlon;
		lat = newlat;

		// Ends count as touching when they differ by less than 1024 units on both lon and lat.
		int distLimit = 1024;
		while (buildsize < lonlatList.size()) {
			LonLat lonlatToConnect = null;
			int areaToExpand = 0;
			int connectIndex = 0;

			for (i = buildsize; i < lonlatList.size(); i++) {
				LonLat lonlat = lonlatList.get(i);

				// Each piece is tested against the four end pairings in this order, and only the
				// first pairing that matches is considered for it.
				if (Math.abs(lonlat.lon[0] - lon[0]) < distLimit
						&& Math.abs(lonlat.lat[0] - lat[0]) < distLimit) {
					MapEnvelope extEnv = new MapEnvelope(env);
					extEnv.ext2inc(lonlat.env);

					// The first candidate is always taken; a later one replaces it only if it
					// enlarges env's area strictly more, so the chain grows toward the widest
					// extent.
					if (lonlatToConnect == null
							|| (extEnv.area() - env.area()) > areaToExpand) {
						areaToExpand = extEnv.area() - env.area();
						lonlatToConnect = lonlat;
						connectIndex = 1;
					}
				} else if (Math.abs(lonlat.lon[0] - lon[lonlatcnt - 1]) < distLimit
						&& Math.abs(lonlat.lat[0] - lat[lonlatcnt - 1]) < distLimit) {
					MapEnvelope extEnv = new MapEnvelope(env);
					extEnv.ext2inc(lonlat.env);

					if (lonlatToConnect == null
							|| (extEnv.area() - env.area()) > areaToExpand) {
						areaToExpand = extEnv.area() - env.area();
						lonlatToConnect = lonlat;
						connectIndex = 2;
					}
				} else if (Math.abs(lonlat.lon[lonlat.lon.length - 1] - lon[0]) < distLimit
						&& Math.abs(lonlat.lat[lonlat.lon.length - 1] - lat[0]) < distLimit) {
					MapEnvelope extEnv = new MapEnvelope(env);
					extEnv.ext2inc(lonlat.env);

					if (lonlatToConnect == null
							|| (extEnv.area() - env.area()) > areaToExpand) {
						areaToExpand = extEnv.area() - env.area();
						lonlatToConnect = lonlat;
						connectIndex = 3;
					}
				} else if (Math.abs(lonlat.lon[lonlat.lon.length - 1]
						- lon[lonlatcnt - 1]) < distLimit
						&& Math.abs(lonlat.lat[lonlat.lon.length - 1]
								- lat[lonlatcnt - 1]) < distLimit) {
					MapEnvelope extEnv = new MapEnvelope(env);
					extEnv.ext2inc(lonlat.env);

					if (lonlatToConnect == null
							|| (extEnv.area() - env.area()) > areaToExpand) {
						areaToExpand = extEnv.area() - env.area();
						lonlatToConnect = lonlat;
						connectIndex = 4;
					}
				}
			}

			if (lonlatToConnect == null) {
				break;
			}

			int cnt = lonlatToConnect.lon.length;

			// Every case moves exactly cnt points, and the shared point at the joint is kept
			// twice.
			switch (connectIndex) {
			// Piece start touches chain start: the chain moves right by cnt and the reversed piece
			// goes in front, so the piece's start ends up next to the old chain start.
			case 1: {
				for (int k = lonlatcnt - 1; k >= 0; k--) {
					lon[k + cnt] = lon[k];
					lat[k + cnt] = lat[k];
				}
				for (int k = 0; k < cnt; k++) {
					lon[k] = lonlatToConnect.lon[cnt - k - 1];
					lat[k] = lonlatToConnect.lat[cnt - k - 1];
				}
			}
				break;
			// Piece start touches chain end: the piece is appended unchanged.
			case 2:
				System.arraycopy(lonlatToConnect.lon, 0, lon, lonlatcnt, cnt);
				System.arraycopy(lonlatToConnect.lat, 0, lat, lonlatcnt, cnt);
				break;
			// Piece end touches chain start: the chain moves right and the piece is placed in
			// front in its own order.
			case 3: {
				for (int k = lonlatcnt - 1; k >= 0; k--) {
					lon[k + cnt] = lon[k];
					lat[k + cnt] = lat[k];
				}

				System.arraycopy(lonlatToConnect.lon, 0, lon, 0, cnt);
				System.arraycopy(lonlatToConnect.lat, 0, lat, 0, cnt);
			}
				break;
			// Piece end touches chain end: the piece is appended reversed.
			case 4:
				for (int k = 0; k < cnt; k++) {
					lon[lonlatcnt + k] = lonlatToConnect.lon[cnt - k - 1];
					lat[lonlatcnt + k] = lonlatToConnect.lat[cnt - k - 1];
				}
				break;
			}

			// Moves the joined piece to index buildsize, so pieces before that index are exactly
			// the handled ones.
			lonlatList.remove(lonlatToConnect);
			lonlatList.add(buildsize, lonlatToConnect);

			// Keeps only the two endpoints of the joined piece; addLonLats compares only these, so
			// duplicate detection still works after the points are dropped.
			int[] lons = new int[2];
			int[] lats = new int[2];

			lons[0] = lonlatToConnect.lon[0];
			lats[0] = lonlatToConnect.lat[0];

			lons[1] = lonlatToConnect.lon[lonlatToConnect.lon.length - 1];
			lats[1] = lonlatToConnect.lat[lonlatToConnect.lon.length - 1];

			lonlatToConnect.lon = lons;
			lonlatToConnect.lat = lats;

			// The piece's envelope keeps its full extent even though its point arrays were cut
			// down.
			env.ext2inc(lonlatToConnect.env);
			lonlatcnt += cnt;

			buildsize++;
		}

		// Pieces that could not be joined are also cut down to endpoints and counted as handled,
		// so later calls never try to join them again.
		for (i = buildsize; i < lonlatList.size(); i++) {
			LonLat lonlat = lonlatList.get(i);
			int[] lons = new int[2];
			int[] lats = new int[2];

			lons[0] = lonlat.lon[0];
			lats[0] = lonlat.lat[0];

			lons[1] = lonlat.lon[lonlat.lon.length - 1];
			lats[1] = lonlat.lat[lonlat.lon.length - 1];

			lonlat.lon = lons;
			lonlat.lat = lats;
		}

		buildsize = lonlatList.size();// 此时已经连接的polyline集合

		// Picks the point on env's start edge and the point on env's end edge along the wider
		// axis; if several points lie on the same edge, the last one wins.
		int startindex = 0;
		int endindex = 0;
		int dlon = env.m_iEndLon - env.m_iStartLon;
		int dlat = env.m_iEndLat - env.m_iStartLat;

		if (dlon > dlat) {
			for (i = 0; i < lonlatcnt; i++) {
				if (lon[i] == env.m_iStartLon)
					startindex = i;
				else if (lon[i] == env.m_iEndLon)
					endindex = i;
			}
		} else {
			for (i = 0; i < lonlatcnt; i++) {
				if (lat[i] == env.m_iStartLat)
					startindex = i;
				else if (lat[i] == env.m_iEndLat)
					endindex = i;
			}
		}

		// For example, if env spans lon 1 to 9 and the chain lons are 5, 1, 3, 9, 7, then the
		// indices are 1 and 3 and the kept points are 1, 3, 9.
		if (startindex > endindex) {
			int index = startindex;
			startindex = endindex;
			endindex = index;
		}

		// Compacts in place to the front of the arrays; the points after lonlatcnt are ignored
		// from now on.
		lonlatcnt = endindex - startindex + 1;
		for (i = 0; i < lonlatcnt; i++) {
			lon[i] = lon[startindex + i];
			lat[i] = lat[startindex + i];
		}
	}

	/**
	 * Lays one square per character along the segment from start to end; if none of them overlaps
	 * curRectList, it adds all of them to the list and returns true.
	 */
	private boolean validatePosition(int labelstartx, int labelstarty,
			int labelendx, int labelendy, List<LabelRect> curRectList) {
		int tHeight = textHeight - 4;
		// The padding is removed from the height, so each square is the bare text height on a
		// side, with integer spacing textLength / count.
		int step = textLength / rectList.size();

		int dx = labelendx - labelstartx;
		int dy = labelendy - labelstarty;

		for (int k = 0; k < rectList.size(); k++) {
			LabelRect rect = rectList.get(k);

			// Square k is centred at fraction (k*step + tHeight/2)/textLength of the way along the
			// segment; with textLength 84, 4 chars and tHeight 16 on a horizontal segment, square
			// 1 runs from start+21 to start+37.
			rect.minx = (short) (labelstartx + (k * step + tHeight / 2) * dx
					/ textLength - tHeight / 2);
			rect.miny = (short) (labelstarty + (k * step + tHeight / 2) * dy
					/ textLength - tHeight / 2);
			rect.maxx = (short) (rect.minx + tHeight);
			rect.maxy = (short) (rect.miny + tHeight);

			if (rect.intersect(curRectList)) {
				return false;
			}
		}

		// The squares added here are the same objects as rectList, so the next call to this method
		// refills objects that the list already holds.
		curRectList.addAll(rectList);

		return true;
	}

	/**
	 * Tries to keep the previous placement: both stored endpoints must project inside the window
	 * band, the segment must still be long enough, and the squares must be free.
	 */
	private boolean getLastPosition(int ww, int wh, int miny,
			List<LabelRect> curRectList) {
		if (!toDraw) {
			return false;
		}

		int xy = M3DEngine.lonlatToPixel(labelslon, labelslat, 0);
		// The projection packs x into the high 16 bits and y into the low 16 bits; the short casts
		// restore their signs.
		int sx = (short) (xy >> 16);
		int sy = (short) (0x0000ffff & xy);

		if (sx < 0 || sx > ww || sy < miny || sy > wh) {
			return false;
		}

		xy = M3DEngine.lonlatToPixel(labelelon, labelelat, 0);
		int ex = (short) (xy >> 16);
		int ey = (short) (0x0000ffff & xy);

		if (ex < 0 || ex > ww || ey < miny || ey > wh) {
			return false;
		}

		float len = FloatMath.sqrt((sx - ex) * (sx - ex) + (sy - ey) * (sy - ey));
		// The limit uses integer math, so with textLength 60 the projected segment needs at least
		// 54 pixels.
		if (len < textLength * 9 / 10) {
			return false;
		}

		// Centres a segment of textLength pixels on the projected one; if the projection is
		// shorter, the result overhangs both ends equally.
		int labelsx = (int) (sx + (ex - sx) * (len - textLength) / len / 2);
		int labelsy = (int) (sy + (ey - sy) * (len - textLength) / len / 2);
		int labelex = (int) (labelsx + (ex - sx) * textLength / len);
		int labeley = (int) (labelsy + (ey - sy) * textLength / len);

		boolean valid = validatePosition(labelsx, labelsy, labelex, labeley,
				curRectList);
		if (valid) {
			remainCnt = 2;
			return true;
		} else
			return false;
	}

	/**
	 * Does nothing until buildLonLat has produced a chain; zoom must be nonzero because it is used
	 * as a divisor.
	 */
	public void buildLabelCoordinate(int zoom, int ww, int wh, int miny,
			List<LabelRect> curRectList) {
		if (lon == null || lat == null)
			return;

		if (getLastPosition(ww, wh, miny, curRectList)) {
			return;
		}

		// A chain whose lon extent divided by zoom*5 and lat extent divided by zoom*4 both stay at
		// or below 10000 is searched whole; otherwise clipline must first cut lon and lat down to
		// the longest on-screen run, and that cut stays until reset.
		if ( ((env.m_iEndLon - env.m_iStartLon)/(zoom * 5) <= 10000 && (env.m_iEndLat - env.m_iStartLat)/(zoom * 4) <= 10000) || clipline() ) {
			// Below zoom 10 each segment is clipped to the window; from zoom 10 up, runs are
			// broken at off-screen points instead.
			if (zoom < 10) {
				buildLabelCoordinateLineClip(ww, wh, miny, curRectList);
			}
			else {
				buildLabelCoordinatePointClip(ww, wh, miny, curRectList);
			}
	
			// The texture is built once, on the first successful placement, and reused until
			// recycle.
			if (toDraw && texBitmap == null) {
				texBitmap = Bitmap.createBitmap(textLength + 4, textHeight + 4,
						Bitmap.Config.ARGB_4444);
				texBitmap.eraseColor(Color.TRANSPARENT);
	
				Paint paint = new Paint();
				paint.setTextSize(fontsize);
				Canvas canvas = new Canvas(texBitmap);
	
				// Draws a 4-pixel stroke in the background colour first and then the filled text
				// over it, which leaves an outline around each glyph.
				paint.setStrokeWidth(4);
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(textBGColor);
				canvas.drawText(text, 2, textHeight - paint.descent() + 2, paint);
	
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(textColor);
				canvas.drawText(text, 2, textHeight - paint.descent() + 2, paint);
			}
		}
	}

	/**
	 * Walks the chain in screen pixels and places the label on the first single segment or
	 * near-straight run that is at least textLength long and free of collisions.
	 */
	private void buildLabelCoordinatePointClip(int ww, int wh, int miny,
			List<LabelRect> curRectList) {
		int i = 0, beginx = 0, beginy = 0;
		float curlen = 0, curangle = 0;
		int xy = M3DEngine.lonlatToPixel(lon[i], lat[i], 0);

		int lastx = (short) (xy >> 16);
		int lasty = (short) (0x0000ffff & xy);
		// Skips leading off-screen points; if every point is off screen, the label is hidden.
		while (lastx < 0 || lastx > ww || lasty < miny || lasty > wh) {
			i++;
			if (i >= lonlatcnt) {
				toDraw = false;
				return;
			}

			xy = M3DEngine.lonlatToPixel(lon[i], lat[i], 0);
			lastx = (short) (xy >> 16);
			lasty = (short) (0x0000ffff & xy);
		}

		i++;
		for (; i < lonlatcnt; i++) {
			xy = M3DEngine.lonlatToPixel(lon[i], lat[i], 0);
			int x = (short) (xy >> 16);
			int y = (short) (0x0000ffff & xy);
			// An off-screen point ends the current run, and the walk resumes at the next on-screen
			// point.
			while (x < 0 || x > ww || y < miny || y > wh) {
				i++;
				if (i >= lonlatcnt) {
					toDraw = false;
					return;
				}

				xy = M3DEngine.lonlatToPixel(lon[i], lat[i], 0);
				x = (short) (xy >> 16);
				y = (short) (0x0000ffff & xy);
				lastx = x;
				lasty = y;
				curlen = 0;
			}

			if (x == lastx && y == lasty)
				continue;

			float len;
			len = FloatMath.sqrt((x - lastx) * (x - lastx) + (y - lasty)
					* (y - lasty));

			// Short steps are skipped without moving lastx, so they add up until the distance from
			// the last kept point reaches 8 pixels.
			if (len < 8)// avoid too small line
				continue;

			// Direction in degrees clockwise from +x on a y-down screen: a step from (0,0) to
			// (0,10) gives 90, and the reverse step gives 270.
			float angle = (float) (Math.acos((x - lastx) / len) * 180 / Math.PI);
			if (y < lasty) {
				angle = 360 - angle;
			}

			// A long enough single segment is tried first, centred the same way as in
			// getLastPosition.
			if (len >= textLength) {
				int labelsx = (int) (lastx + (x - lastx) * (len - textLength) / len / 2);
				int labelsy = (int) (lasty + (y - lasty) * (len - textLength) / len / 2);
				int labelex = (int) (labelsx + (x - lastx) * textLength / len);
				int labeley = (int) (labelsy + (y - lasty) * textLength / len);

				boolean valid = validatePosition(labelsx, labelsy, labelex,
						labeley, curRectList);
				if (valid) {
					int[] lonlat = new int[2];
					M3DEngine.pixelToLonLat(labelsx, labelsy, lonlat);
					labelslon = lonlat[0];
					labelslat = lonlat[1];
					M3DEngine.pixelToLonLat(labelex, labeley, lonlat);
					labelelon = lonlat[0];
					labelelat = lonlat[1];

					toDraw = true;
					remainCnt = 2;
					return;
				}
			}

			// A new run starts when none is open or the turn is 10 degrees or more, with
			// differences over 350 counted as near-straight across the 0/360 wrap.
			if (!(curlen > 1 && (Math.abs(angle - curangle) < 10 || Math
					.abs(angle - curangle) > 350))) {
				beginx = lastx;
				beginy = lasty;
				curangle = angle;
				curlen = len;
				lastx = x;
				lasty = y;
				continue;
			}

			curlen += len;
			// The run keeps a running average as its direction, so a gentle curve can keep
			// extending it.
			curangle = (curangle + angle) / 2;

			lastx = x;
			lasty = y;

			if (curlen < textLength)
				continue;

			// Centres the label on the chord from the run start to the current point, but scales
			// by the path length curlen; for example, with curlen 100, textLength 60 and a chord
			// from (0,0) to (100,0), the label runs from x 20 to x 80.
			int labelsx = (int) (beginx + (x - beginx) * (curlen - textLength)
					/ curlen / 2);
			int labelsy = (int) (beginy + (y - beginy) * (curlen - textLength)
					/ curlen / 2);
			int labelex = (int) (labelsx + (x - beginx) * textLength / curlen);
			int labeley = (int) (labelsy + (y - beginy) * textLength / curlen);

			boolean valid = validatePosition(labelsx, labelsy, labelex, labeley,
					curRectList);
			if (valid) {
				int[] lonlat = new int[2];
				M3DEngine.pixelToLonLat(labelsx, labelsy, lonlat);
				labelslon = lonlat[0];
				labelslat = lonlat[1];
				M3DEngine.pixelToLonLat(labelex, labeley, lonlat);
				labelelon = lonlat[0];
				labelelat = lonlat[1];

				toDraw = true;
				remainCnt = 2;
				return;
			}
		}

		// Reached when no position fits, which also hides any earlier placement.
		toDraw = false;
	}

	/**
	 * Same run search as buildLabelCoordinatePointClip, but each segment is first clipped to the
	 * window rectangle, and the clipped part is measured.
	 */
	private void buildLabelCoordinateLineClip(int ww, int wh, int miny,
			List<LabelRect> curRectList) {
		int i = 0, beginx = 0, beginy = 0;
		float curlen = 0, curangle = 0;

		AEELine line = new AEELine();

		// Takes its bounds in the same order that clipline passes start lon, end lon, start lat
		// and end lat.
		LineCliper cliper = new LineCliper(0, ww, miny, wh);

		// Projects each point to GL coordinates first, because gly is used below to detect points
		// that fall in the region above miny.
		int xy = M3DEngine.lonlatToGL(lon[i], lat[i], 0);
		int glx = (short) (xy >> 16);
		int gly = (short) (0x0000ffff & xy);

		xy = M3DEngine.glToPixel(glx, gly, 0);
		int lastx = (short) (xy >> 16);
		int lasty = (short) (0x0000ffff & xy);

		while (miny > 0 && gly < 0 && lasty < miny) {// 剪切矩形上半部分
			i++;
			if (i >= lonlatcnt) {
				toDraw = false;
				return;
			}

			xy = M3DEngine.lonlatToGL(lon[i], lat[i], 0);
			glx = (short) (xy >> 16);
			gly = (short) (0x0000ffff & xy);

			xy = M3DEngine.glToPixel(glx, gly, 0);
			lastx = (short) (xy >> 16);
			lasty = (short) (0x0000ffff & xy);
		}

		i++;
		for (; i < lonlatcnt; i++) {
			xy = M3DEngine.lonlatToGL(lon[i], lat[i], 0);
			glx = (short) (xy >> 16);
			gly = (short) (0x0000ffff & xy);

			xy = M3DEngine.glToPixel(glx, gly, 0);
			int x = (short) (xy >> 16);
			int y = (short) (0x0000ffff & xy);

			while (miny > 0 && gly < 0 && y < miny) {// 剪切矩形上半部分
				curlen = 0;
				i++;
				if (i >= lonlatcnt) {
					toDraw = false;
					return;
				}

				xy = M3DEngine.lonlatToGL(lon[i], lat[i], 0);
				glx = (short) (xy >> 16);
				gly = (short) (0x0000ffff & xy);

				xy = M3DEngine.glToPixel(glx, gly, 0);
				x = (short) (xy >> 16);
				y = (short) (0x0000ffff & xy);
				lastx = x;
				lasty = y;
			}

			if (x == lastx && y == lasty)
				continue;

			line.sx = lastx;
			line.sy = lasty;
			line.ex = x;
			line.ey = y;

			// A segment that lies fully outside ends the run.
			if (!cliper.ClipLine(line)) {
				lastx = x;
				lasty = y;
				curlen = 0;
				continue;
			}

			if (line.sx != lastx || line.sy != lasty) {// 说明并非两次剪切都会前进，重置前进长度
				curlen = 0;
			}

			// Length and angle come from the clipped part, so a segment that only crosses the
			// window counts only its visible length.
			int dx = line.ex - line.sx;
			int dy = line.ey - line.sy;
			float len = FloatMath.sqrt(dx * dx + dy * dy);

			if (len < 8)// avoid too small line
				continue;

			float angle = (float) (Math.acos(dx / len) * 180 / Math.PI);
			if (dy < 0) {
				angle = 360 - angle;
			}

			if (len >= textLength) {
				int labelsx = (int) (line.sx + dx * (len - textLength) / len / 2);
				int labelsy = (int) (line.sy + dy * (len - textLength) / len / 2);
				int labelex = (int) (labelsx + textLength * dx / len);
				int labeley = (int) (labelsy + textLength * dy / len);

				boolean valid = validatePosition(labelsx, labelsy, labelex,
						labeley, curRectList);
				if (valid) {
					int[] lonlat = new int[2];
					M3DEngine.pixelToLonLat(labelsx, labelsy, lonlat);
					labelslon = lonlat[0];
					labelslat = lonlat[1];
					M3DEngine.pixelToLonLat(labelex, labeley, lonlat);
					labelelon = lonlat[0];
					labelelat = lonlat[1];

					toDraw = true;
					remainCnt = 2;
					return;
				}
			}

			// Uses a looser limit than the point-clip variant: under 15 degrees, or over 345
			// across the wrap.
			if (!(curlen > 1 && (Math.abs(angle - curangle) < 15 || Math
					.abs(angle - curangle) > 345))) {// 转折角度过大，或长度不够
				beginx = line.sx;
				beginy = line.sy;
				curangle = angle;
				curlen = len;
				lastx = x;
				lasty = y;
				continue;
			}

			curlen += len;
			curangle = (curangle + angle) / 2;

			lastx = x;
			lasty = y;

			if (curlen < textLength)
				continue;

			// The chord ends at the clipped end of the current segment, not at the raw point x, y.
			int labelsx = (int) (beginx + (line.ex - beginx)
					* (curlen - textLength) / curlen / 2);
			int labelsy = (int) (beginy + (line.ey - beginy)
					* (curlen - textLength) / curlen / 2);
			int labelex = (int) (labelsx + (line.ex - beginx) * textLength
					/ curlen);
			int labeley = (int) (labelsy + (line.ey - beginy) * textLength
					/ curlen);

			boolean valid = validatePosition(labelsx, labelsy, labelex, labeley,
					curRectList);
			if (valid) {
				int[] lonlat = new int[2];
				M3DEngine.pixelToLonLat(labelsx, labelsy, lonlat);
				labelslon = lonlat[0];
				labelslat = lonlat[1];
				M3DEngine.pixelToLonLat(labelex, labeley, lonlat);
				labelelon = lonlat[0];
				labelelat = lonlat[1];

				toDraw = true;
				remainCnt = 2;
				return;
			}
		}

		toDraw = false;
	}

	/**
	 * Replaces lon and lat with the longest run of consecutive segments that the screen envelope
	 * accepts, counted in points, and returns false if the envelope is unavailable or no segment
	 * is accepted.
	 */
	private boolean clipline() {
		if (lon == null || lat == null) {
			return false;
		}

		MapEnvelope scrEnv = new MapEnvelope();
		int[] tmpenv = new int[4];
		// A zero result from getScrEnvelope means no screen envelope, and the chain is left as it
		// is.
		if (M3DEngine.getScrEnvelope(tmpenv) == 0) {
			return false;
		}

		scrEnv.m_iStartLon = tmpenv[0];
		scrEnv.m_iStartLat = tmpenv[1];
		scrEnv.m_iEndLon = tmpenv[2];
		scrEnv.m_iEndLat = tmpenv[3];

		LineCliper cliper = new LineCliper(scrEnv.m_iStartLon,
				scrEnv.m_iEndLon, scrEnv.m_iStartLat, scrEnv.m_iEndLat);

		AEELine line = new AEELine();

		boolean lastPointIn = false;
		int tmplon[] = null;
		int tmplat[] = null;
		int tmpindex = 0;
		int lon1[] = null;
		int lat1[] = null;
		int index = 0;
		// Keeps the longest run of consecutive segments that touch the screen envelope. A run
		// still open at the last segment is compared against the best so far after the loop.
		for (int i = 0; i < lonlatcnt - 1; i++) {
			line.sx = lon[i];
			line.sy = lat[i];
			line.ex = lon[i + 1];
			line.ey = lat[i + 1];

			// The copied points are the original endpoints, not the clipped ones, so the kept run
			// can reach past the screen edge.
			if (cliper.ClipLine(line)) {
				if (!lastPointIn) {
					lon1 = new int[lonlatcnt];
					lat1 = new int[lonlatcnt];
					index = 0;
				}

				if (!lastPointIn) {
					lon1[index] = lon[i];
					lat1[index] = lat[i];
					index++;
					lon1[index] = lon[i + 1];
					lat1[index] = lat[i + 1];
				} else {
					lon1[index] = lon[i + 1];
					lat1[index] = lat[i + 1];
				}

				index++;
				lastPointIn = true;
			} else {
				lastPointIn = false;
				if (lon1 != null && lat1 != null) {
					// A strictly longer run replaces the best one, so on a tie the earlier run is
					// kept; for example, accept flags yes, yes, no, yes over five points keep
					// points 0 to 2, giving lonlatcnt 3.
					if (tmplon == null || tmplat == null || tmpindex < index) {
						tmplon = lon1;
						tmplat = lat1;
						tmpindex = index;
					}

					lon1 = null;
					lat1 = null;
				}
			}// else
		}// for

		if (lon1 != null && lat1 != null) {
			if (tmplon == null || tmplat == null || tmpindex < index) {
				tmplon = lon1;
				tmplat = lat1;
				tmpindex = index;
			}
		}

		// The new arrays are sized for the whole chain, but only the first tmpindex entries are
		// used.
		if (tmplon != null && tmplat != null) {
			lon = tmplon;
			lat = tmplat;
			lonlatcnt = tmpindex;
			return true;
		}

		return false;
	}

	/**
	 * Reprojects the stored endpoints every frame and draws at their midpoint; it returns false
	 * without drawing when the label is not placed, has no texture, or no longer fits.
	 */
	public boolean onDraw(Canvas canvas, int ww, int wh, int miny) {
		if (!toDraw || texBitmap == null) {
			return false;
		}

		int xy = M3DEngine.lonlatToPixel(labelslon, labelslat, 0);
		int sx = (short) (xy >> 16);
		int sy = (short) (0x0000ffff & xy);

		// When miny is positive, an endpoint above that band hides the label; endpoints outside
		// the other edges do not.
		if (sy < miny && miny > 0) {
			return false;
		}

		xy = M3DEngine.lonlatToPixel(labelelon, labelelat, 0);
		int ex = (short) (xy >> 16);
		int ey = (short) (0x0000ffff & xy);

		if (ey < miny && miny > 0) {
			return false;
		}

		float len = FloatMath.sqrt((sx - ex) * (sx - ex) + (sy - ey) * (sy - ey));
		// Uses integer half of textLength, so the label stays visible down to about half the
		// on-screen length needed to place it.
		if (len < textLength / 2) {
			return false;
		}

		float angle = (float) (Math.acos((ex - sx) / len) * 180 / Math.PI);

		if (ey < sy) {
			angle = 360 - angle;
		}

		// Flips labels that point leftward by 180 degrees so the text is never upside down; for
		// example, 180 becomes 360, which draws like 0.
		if (angle > 90 && angle <= 270) {
			angle += 180;
		}

		// Typed road names ignore the angle and draw an upright board centred on the midpoint.
		if (labeltype != OTHERS) {
			drawLabelBoard(canvas, (sx + ex) / 2, (sy + ey) / 2);
			return true;
		}

		// Rotates around the midpoint so the bitmap, offset by half its size, turns about its own
		// centre.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.translate((sx + ex) / 2, (sy + ey) / 2);
		canvas.rotate(angle);

		canvas.drawBitmap(texBitmap, -textLength / 2, -textHeight / 2, paint);

		canvas.restore();

	return true;
	}

	/**
	 * Wraps the board helpers in save and restore; OTHERS has no case here because onDraw never
	 * sends it.
	 */
	private void drawLabelBoard(Canvas canvas, int cenX, int cenY){
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		
		switch ( labeltype ) {
		case GUODAO:
			drawGuoDao(canvas, cenX, cenY);
			break;
		case GUODAO_HIGH:
			drawHighRoad(canvas, cenX, cenY, GUODAO_HIGH);
			break;
		case SHENGDAO:
			drawShengDao(canvas, cenX, cenY);
			break;
		case SHENGDAO_HIGH:
			drawHighRoad(canvas, cenX, cenY, SHENGDAO_HIGH);
			break;
		case XIANDAO:
			drawXianDao(canvas, cenX, cenY);
			break;
		}
		
		canvas.restore();
        
	}

	/**
	 * Draws a board whose top strip has the header colour and whose body has the base colour, with
	 * white stroked text on it; which header colour is used depends on hightype.
	 */
	private void drawHighRoad(Canvas canvas, int cenX, int cenY, int hightype) {
		
		Paint paint = new Paint();
		paint.setTextSize(HIGHROADFONTSIZE);
		// These assignments overwrite the shared textHeight and textLength fields, so later calls
		// to getLastPosition and validatePosition use this board's unpadded size.
		textHeight = (short) (paint.descent() - paint.ascent());
		textLength = (short) paint.measureText(text);
		// The box is the text extent plus 4 pixels on each side and 2 above and below; with cenX
		// 100 and textLength 40 it runs from x 76 to x 124.
		int sx = cenX - textLength / 2 - 4;
		int sy = cenY - textHeight / 2 - 2;
		int ex = textLength + sx + 8;
		int ey =  textHeight + sy + 4;
		int textsx = sx + 4;
		int textsy = textHeight + sy - 2;

		int headerColor;
		if ( SHENGDAO_HIGH == hightype)
			headerColor = Color.rgb(236, 158, 76);
		else
			headerColor = Color.rgb(217, 96, 96);
		
		int offset = 5;	
		paint.setAntiAlias(true);
        
        // The base rounded rect is shifted down 5 and the header rounded rect is shifted up 5; the
        // plain rect then covers the middle, so only the header colour's top edge and the rounded
        // bottom show.
        RectF rc = new RectF();
        rc.left = sx;
        rc.top = sy + offset;
        rc.right = ex;
        rc.bottom = ey + offset;
        paint.setColor(Color.rgb(108, 160, 68));
        canvas.drawRoundRect(rc, offset, offset, paint);
        
        rc.left = sx;
        rc.top = sy - offset;
        rc.right = ex;
        rc.bottom = ey - offset;
        paint.setColor(headerColor);
        canvas.drawRoundRect(rc, offset, offset, paint);
        
        paint.setColor(Color.rgb(108, 160, 68));
        canvas.drawRect(sx, sy, ex, ey, paint);
        
        paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawText(text, textsx, textsy, paint);
	}

	/**
	 * Single-colour board at GUODAOFONTSIZE with white stroked text; it updates the shared text
	 * size fields in the same way as drawHighRoad.
	 */
	private void drawGuoDao(Canvas canvas, int cenX, int cenY) {
		
		Paint paint = new Paint();
		paint.setTextSize(GUODAOFONTSIZE);
		textHeight = (short) (paint.descent() - paint.ascent());
		textLength = (short) paint.measureText(text);
		int sx = cenX - textLength / 2 - 4;
		int sy = cenY - textHeight / 2 - 2;
		int ex = textLength + sx + 8;
		int ey =  textHeight + sy + 4;
		int textsx = sx + 4;
		int textsy = textHeight + sy - 2;

		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(217, 96, 96));		
        canvas.drawRect(sx, sy, ex, ey, paint);
        paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawText(text, textsx, textsy, paint);
	}

	/**
	 * Same layout as drawGuoDao, using SHENGDAOFONTSIZE, its own fill colour and dark grey stroked
	 * text.
	 */
	private void drawShengDao(Canvas canvas, int cenX, int cenY) {		
		
		Paint paint = new Paint();
		paint.setTextSize(SHENGDAOFONTSIZE);
		textHeight = (short) (paint.descent() - paint.ascent());
		textLength = (short) paint.measureText(text);
		int sx = cenX - textLength / 2 - 4;
		int sy = cenY - textHeight / 2 - 2;
		int ex = textLength + sx + 8;
		int ey =  textHeight + sy + 4;
		int textsx = sx + 4;
		int textsy = textHeight + sy - 2;

		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(236, 158, 76));
        canvas.drawRect(sx, sy, ex, ey, paint);
        paint.setColor(Color.rgb(80, 80, 80));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawText(text, textsx, textsy, paint);
	}

	/**
	 * Same layout at XIANDAOFONTSIZE, filled white with filled black text; the paint style is
	 * never set to stroke here.
	 */
	private void drawXianDao(Canvas canvas, int cenX, int cenY) {
		
		Paint paint = new Paint();
		paint.setTextSize(XIANDAOFONTSIZE);
		textHeight = (short) (paint.descent() - paint.ascent());
		textLength = (short) paint.measureText(text);
		int sx = cenX - textLength / 2 - 4;
		int sy = cenY - textHeight / 2 - 2;
		int ex = textLength + sx + 8;
		int ey =  textHeight + sy + 4;
		int textsx = sx + 4;
		int textsy = textHeight + sy - 2;

		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
        // A black rect one pixel larger on every side sits behind the white box and shows as a
        // 1-pixel border.
        canvas.drawRect(sx - 1, sy-1, ex + 1, ey + 1 , paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(sx, sy, ex, ey, paint);
        paint.setColor(Color.BLACK);
		canvas.drawText(text, textsx, textsy, paint);
	}
	
	/**
	 * One input piece: the point arrays are held by reference, and buildLonLat later swaps them
	 * for endpoint pairs.
	 */
	private static class LonLat {
		int[] lon;
		int[] lat;
		MapEnvelope env;

		LonLat(int[] longitude, int[] latitude) {
			lon = longitude;
			lat = latitude;
			env = new MapEnvelope();
			// The envelope is grown over every point once here and is never recomputed, so it
			// keeps the full extent after the arrays are cut down.
			for (int i = 0; i < longitude.length; i++)
				env.ext2inc(longitude[i], latitude[i]);
		}
	}
}
