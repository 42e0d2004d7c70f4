/*
 * Static geometry helpers on integer map coordinates: a cheap distance estimate, and the nearest
 * point on a segment together with its distance.
 */
package com.evleria.maplet.tools;

import com.evleria.maplet.MapCoordinate;

public class GisToolSet {

  // 近似距离：较长的分量加上较短分量的一半
  public static int GetLonLatDist( MapCoordinate coor1, MapCoordinate coor2 )
  {
      // Each axis difference is scaled first; dx=370 and dy=66 give 10 and 2, and the result is 10
      // + 2/2 = 11.
      int dlon = Math.abs(coor1.x - coor2.x) / 37;
      int dlat = Math.abs(coor1.y - coor2.y) / 33;
      return  dlon > dlat ? (dlat /= 2) + dlon : (dlon /= 2) + dlat; 
  }
  
  /**
   * Writes the nearest point on segment s-e into res and returns the Euclidean distance to it; a
   * zero-length segment collapses to point s.
   */
  public static double GetPointLineDist( int px, int py, int sx, int sy, int ex, int ey, MapCoordinate res )
  {
      double dist;
      if( sx == ex && sy == ey )
      {
          res.x = sx;
          res.y = sy;
          dist = Math.sqrt( (double)(px - sx)*(px - sx) + (double)(py - sy)*(py - sy) );
          return dist;
      }
      
      // r is the projection of p onto the line, 0 at s and 1 at e; values outside 0..1 are clamped
      // to the nearer endpoint.
      double r = ((double)(px - sx)*(ex - sx) + (double)(py - sy)*(ey - sy))
          / ( ((double)(ex - sx) * (ex - sx)) + ((double)(ey - sy) * (ey - sy)) );
      
      if( r <= 0 )
      {
          res.x = sx;
          res.y = sy;
          dist = Math.sqrt( (double)(px - sx)*(px - sx) + (double)(py - sy)*(py - sy) );
      }
      else if( r >= 1 )
      {
          res.x = ex;
          res.y = ey;
          dist = Math.sqrt( (double)(px - ex)*(px - ex) + (double)(py - ey)*(py - ey) );
      }
      else
      {
          res.x = (int)((ex - sx) * r) + sx;
          res.y = (int)((ey - sy) * r) + sy;
          // The perpendicular distance is the cross product's magnitude over the segment length.
          // For p=(0,5) and s=(-10,0), e=(10,0): r=0.5, res=(0,0), cross=-100, and
          // sqrt(10000/400)=5.
          dist = Math.sqrt( ((double)(sy - py)*(ex - sx)-(double)(sx - px)*(ey - sy))*((double)(sy - py)*(ex - sx)-(double)(sx - px)*(ey - sy))
              / ( ((double)(ex - sx) * (ex - sx)) + ((double)(ey - sy) * (ey - sy)) ) );
      }
      
      return dist;
  }
  
}
