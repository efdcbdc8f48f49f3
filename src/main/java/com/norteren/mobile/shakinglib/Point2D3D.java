/*
 * Holds a point identifier, an optional code, x/y and optional z coordinates, per-axis weights and
 * a pass-point flag. Validity is decided once, in the five-argument constructor that every other
 * constructor calls: without an identifier, x or y nothing is stored, and is2DPoint reports false.
 * The polar constructors place a new point at distance s and direction t from a base, using the
 * angle convention of riwi. Comparisons go by coordinate values through sameValue. Distances unbox
 * the wrapper coordinates, so they need them set.
 */
package com.norteren.mobile.shakinglib;

/** Klasse zur Speicherung von 2D bzw. 3D Koordinaten.
  @param pkt Punktkennung
  @param x x-Koordinate [m]
  @param y y-Koordinate [m]
  @param z z-Koordinate [m] - wenn unbekannt => null <br><br> 
 *
  @brief 2D oder 3D Koordinaten-Behaelter
*/

public class Point2D3D
{
   private String pkt, code;
   /**
    * Wrappers, so that an unknown coordinate is null rather than 0.
    */
   private Double x, y, z;
   /**
    * Per-axis weights: 1.0 for each new valid point, null otherwise; only the setters change them.
    */
   private Double weightX;
   private Double weightY;
   private Double weightZ;

   /**
    * Set here, not in a constructor, so the no-argument constructor also gives true.
    */
   private boolean passPoint = true;

   /**
    * Leaves every field null except passPoint, so the point stays invalid until setPKT, setX and
    * setY have been called.
    */
   public Point2D3D() {}

   /**
    * If Pkt, x or y is null nothing is stored. The point then stays invalid (is2DPoint is false),
    * its weights stay null and passPoint stays true. A null z is allowed and makes a 2D point.
    */
   public Point2D3D( String Pkt, Double x, Double y, Double z, boolean passPoint)
   {
      // Pruefung auf Grundformat
      boolean isPoint = true;
      if( Pkt == null || x == null || y == null )
         isPoint = false;
      // Calling doubleValue on a null wrapper throws NullPointerException, and the catch only
      // clears isPoint.
      try {
         x.doubleValue();
      } catch( Exception ex ) {
         isPoint = false;
      }
      try {
         y.doubleValue();
      } catch( Exception ex ) {
         isPoint = false;
      }

      if( isPoint == true )
      {
         this.pkt = Pkt;
         this.x = x;
         this.y = y;
         this.z = z;
         this.passPoint = passPoint;
         // Every new valid point starts with weight 1.0 on all three axes, including z when z is
         // null.
         this.weightX = 1.0;
         this.weightY = 1.0;
         this.weightZ = 1.0;
      }
   }

    /**
     * Shorthands that make a pass point; this one makes a 2D point with z null.
     */
    public Point2D3D(String Pkt, Double x, Double y)
   {
      this(Pkt, x, y, null, true);
   }
   
    public Point2D3D(String Pkt, Double x, Double y, Double z)
   {
      this(Pkt, x, y, z, true);
   }

   public Point2D3D( Point2D3D P, String Pkt, double s, double t )
   {
      // This is polar placement: s is the distance and t the direction in radians from the x axis,
      // the same convention riwi uses. For example, P=(10/20), s=5, t=PI/2 gives (10/25). P must
      // have x and y, or unboxing throws.
      this( Pkt, P.getX() + s * Math.cos(t), P.getY() + s * Math.sin(t), null, true);
   }

    /**
     * Same polar placement as above, but stores h as z, giving a 3D point.
     */
    public Point2D3D(Point2D3D P, String Pkt, double s, double t, double h)
   {
      this( Pkt, P.getX() + s * Math.cos(t), P.getY() + s * Math.sin(t), h, true);
   }

   /**
    * Polar placement from raw base coordinates instead of a point: Xs=0, Ys=0, s=2, t=0 gives
    * (2/0).
    */
   public Point2D3D( double Xs, double Ys, String Pkt, double s, double t )
   {
      this( Pkt, Xs + s * Math.cos(t), Ys + s * Math.sin(t), null, true);
   }

     /**
      * Same with h stored as z.
      */
     public Point2D3D(double Xs, double Ys, String Pkt, double s, double t, double h)
   {
      this( Pkt, Xs + s * Math.cos(t), Ys + s * Math.sin(t), h, true);
   }


   /**
    * Checks the same three fields as the constructor, so setters can make a point valid or invalid
    * later.
    */
   public boolean is2DPoint() {
      if( pkt == null || x == null || y == null )
         return false;

      // Punkt ist giultig
      return true;
   }

   /**
    * A z without a valid 2D part still gives false.
    */
   public boolean is3DPoint() {
      if( is2DPoint() && z != null ) return true;
      else return false;
   }

   // Vergleicht Koordinatenwerte, nicht Objektreferenzen
   private static boolean sameValue( Double a, Double b )
   {
      // Double.equals treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
      return a == null ? b == null : a.equals(b);
   }

   public boolean equals2D( Point2D3D p )
   {
      // This ignores z. It throws NullPointerException if this point has no pkt, and p must not be
      // null.
      if( sameValue(x, p.x) && sameValue(y, p.y) && pkt.equals(p.pkt) ) return true;
      else return false;
   }

   /**
    * Compares x and y only, neither z nor the identifier; p must not be null.
    */
   public boolean equals2DIgnoreNumber( Point2D3D p )
   {
      if( sameValue(x, p.x) && sameValue(y, p.y) ) return true;
      else return false;
   }

   /**
    * Because it takes a Point2D3D, this overloads rather than overrides equals(Object), so
    * hash-based collections still use Object identity and hashCode.
    */
   public boolean equals( Point2D3D p )
   {
      if( sameValue(x, p.x) && sameValue(y, p.y) && sameValue(z, p.z) && pkt.equals(p.pkt) ) return true;
      else return false;
   }

   /**
    * Compares all three coordinates but not the identifier; two 2D points with equal x and y match
    * because both z are null.
    */
   public boolean equalsIgnoreNumber( Point2D3D p )
   {
      if( sameValue(x, p.x) && sameValue(y, p.y) && sameValue(z, p.z) ) return true;
      else return false;
   }

   public String toString() {
      // Invalid points and points without z both print in the 2D form.
      if( !is3DPoint() )
         return new String( "Pkt "+ pkt + " [" + x + "/" + y + "]" );
      else
         return new String( "Pkt "+ pkt + " [" + x + "/" + y + "/" + z + "]" );
   }

   /**
    * The setters box the primitive, so after any of them that coordinate is never null.
    */
   public void setX( double x ){
      this.x = x;
   }
   public void setY( double y ){
      this.y = y;
   }
   public void setZ( double z ){
      // Setting z turns a valid 2D point into a 3D point.
      this.z = z;
   }
   public void setPassPoint( boolean passPoint ) {
      this.passPoint = passPoint;
   }
   public void setWeightX( double wx ) {
      this.weightX = wx;
   }
   public void setWeightY( double wy ) {
      this.weightY = wy;
   }
   public void setWeightZ( double wz ) {
      this.weightZ = wz;
   }
   /**
    * A null identifier makes the point invalid again.
    */
   public void setPKT( String pkt ) {
      this.pkt = pkt;
   }

   public void setCode(String code){
      this.code = code;
   }

   public boolean isPassPoint()
   {
      return this.passPoint;
   }

   /**
    * The getters return the stored wrappers, which may be null.
    */
   public Double getX()
   {
      return this.x;
   }
   public Double getY()
   {
      return this.y;
   }
   public Double getZ()
   {
      return this.z;
   }
   public Double getWeightX() { return this.weightX; }
   public Double getWeightY() { return this.weightY; }
   public Double getWeightZ() { return this.weightZ; }
   public String getPKT() { return this.pkt; }
   public String getCode() { return this.code; }
   
   public double distance2D( Point2D3D P )
   {
      // Both points need x and y, because unboxing a null coordinate throws NullPointerException.
      return( Math.sqrt( Math.pow((this.x-P.getX()),2) + Math.pow((this.y-P.getY()),2) ) );
   }
   /**
    * This point needs x and y set, since both are unboxed.
    */
   public double distance2D( double x, double y )
   {
      return( Math.sqrt( Math.pow((this.x-x),2) + Math.pow((this.y-y),2) ) );
   }
   public double distance3D( Point2D3D P )
   {
      // Both points also need z. For example, (0/0/0) to (3/4/12) gives 13.
      return( Math.sqrt( Math.pow((this.x-P.getX()),2) + Math.pow((this.y-P.getY()),2) + Math.pow((this.z-P.getZ()),2) ) );
   }
   public double distance3D( double x, double y, double z )
   {
      return( Math.sqrt( Math.pow((this.x-x),2) + Math.pow((this.y-y),2) + Math.pow((this.z-z),2) ) );
   }
   /**  Berechnet den Strahlrichtungswert vom Punkt (X0/Y0) zu diesem Punkt (Wertebereich -PI bis +PI) */
   public double riwi( double X0, double Y0 )
   {
      // This is the direction from (X0/Y0) to this point, counterclockwise from the x axis: (0/0)
      // to (0/1) gives PI/2.
      return Math.atan2( y-Y0, x-X0 );
   }

   /**  Berechnet den Strahlrichtungswert zu einem anderen Punkt P (Wertebereich -PI bis +PI) 
   @param P anderer Punkt*/
   public double riwi( Point2D3D P )
   {
      // This is the direction from this point to P, the opposite sense of riwi(X0, Y0), so the two
      // results differ by PI.
      return Math.atan2( P.getY()-y, P.getX()-x );
   }
}
