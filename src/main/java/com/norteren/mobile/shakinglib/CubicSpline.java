/*
 * Fits a cubic spline through the pass points of a Vector<Point2D3D> and evaluates it. The
 * constructor filters the points, stores the boundary type and its two values, then runs
 * fittingSpline. fittingSpline solves a tridiagonal system for c and derives a, b and d from it.
 * Fitting failures are not thrown: they are appended to errMsg and leave isComplete false, so
 * calculate returns null and toString prints the errors.
 */
package com.norteren.mobile.shakinglib;

import java.util.Locale;
import java.util.Vector;

/**
 * Fits a piecewise cubic S_i(t)=a_i+b_i(t-t_i)+c_i(t-t_i)^2+d_i(t-t_i)^3 through the points whose
 * isPassPoint() is true.
 */
public class CubicSpline extends MatrixOperation
{
	/**
	 * a, b and d hold one entry per interval (n-1), while c holds one per knot (n), because
	 * neighbouring intervals share it.
	 */
	private double[] a, b, c, d;
	
	private Vector<Point2D3D> points = new Vector<Point2D3D>();
	
	private int type = 0;	//0 ... TypA; 1 ... TypB; 2 ... TypC; 3 ... TypD
	/**
	 * Their meaning depends on type: the end slopes for 1, the second derivatives for 2 and the
	 * third derivatives for 3; any other type ignores them.
	 */
	private double marginalCondition0 = 0, marginalConditionN = 0;
	protected String errMsg = new String("");
	private String[] messages = {
		"Error in CubicSpline: ",
		"Not enough points!",
		"No Spline is calculated!",
		"No monotony X-Values!"
	};
	
	private boolean isComplete = false;
	
	/*
	 0 ... TypA(marginalCondition0 & marginalConditionN are not used)
	 1 ... TypB
	 2 ... TypC
	 3 ... TypD
	 */
	public CubicSpline(){}
	
	public CubicSpline(Vector<Point2D3D> p){
		this(p, 0, 0, 0);
	}
	
	public CubicSpline(Vector<Point2D3D> p, int t, double marginalCondition0, double marginalConditionN){
		this(p, t, marginalCondition0, marginalConditionN, null);
	}
	
	public CubicSpline(Vector<Point2D3D> p, int t, double marginalCondition0, double marginalConditionN, String[] msg){
		for(int i=0;i<p.size();i++){
			if(p.get(i).isPassPoint()){
				points.add(p.get(i));
			}
		}
		// Fewer than three pass points cannot form the system. Custom messages are applied only
		// after this check.
		if(points.size() < 3){
			errMsg += messages[0]+messages[1]+"\r\n";
		}else{
			setMsg(msg);
			type = t;
			this.marginalCondition0 = marginalCondition0;
			this.marginalConditionN = marginalConditionN;
			isComplete = fittingSpline();
			if(!isComplete)	errMsg += messages[0]+messages[2]+"\r\n";
		}
	}
	
	public void setMsg(String[] msg){
		if(msg!=null&&msg.length==messages.length){
			messages = msg;
		}
	}
	
	private boolean fittingSpline(){
		int n = points.size();
		a = new double[n-1];
		b = new double[n-1];
		c = new double[n];
		d = new double[n-1];
		double[] h = new double[n-1];
		double[][] A = new double[n-2][n-2];
		double[] l = new double[A.length];
		// Knot x values must strictly increase; a zero or negative step aborts before any solving.
		for(int i=0;i<n-1;i++){
			h[i] = points.get(i+1).getX() - points.get(i).getX();
			if(h[i]<=0){
				errMsg += messages[0]+messages[3]+"\r\n";
				return false;
			}
		}
		// Row i is the continuity equation for knot i+1: h[i]c[i] + 2(h[i]+h[i+1])c[i+1] +
		// h[i+1]c[i+2] equals three times the change in slope. The end rows omit c[0] and c[n-1],
		// which the boundary cases fold in.
		for(int i=0;i<n-2;i++){
			A[i][i] = 2*(h[i]+h[i+1]);
			if(i!=0) A[i][i-1] = h[i];
			if(i!=A.length-1) A[i][i+1] = h[i+1];
			l[i] = 3*((points.get(i+2).getY() - points.get(i+1).getY())/h[i+1] - (points.get(i+1).getY() - points.get(i).getY())/h[i]);
		}
		switch(type){
		case 1:	//Typ B
			l[0] += -1.5*((points.get(1).getY() - points.get(0).getY())/h[0] - marginalCondition0);
			l[n-3] += -1.5*(marginalConditionN - (points.get(n-1).getY() - points.get(n-2).getY())/h[n-2]);
			A[0][0] += -0.5*h[0];
			A[n-3][n-3] += -0.5*h[n-2];
			break;
		case 2:	//Typ C
			l[0] += -0.5*marginalCondition0*h[0];
			l[n-3] += -0.5*marginalConditionN*h[n-2];
			break;
		case 3:	//Typ D
			l[0] += 0.5*marginalCondition0*Math.pow(h[0], 2);
			l[n-3] += -0.5*marginalConditionN*Math.pow(h[n-2], 2);
			A[0][0] += h[0];
			A[n-3][n-3] += h[n-2];
			break;
		// Not-a-knot: the end coefficients are eliminated so that the first two intervals, and
		// likewise the last two, share the same d.
		default://Typ A
			// With three points this forces c[0]=c[1]=c[2], a single parabola. For x=0,1,2 and
			// y=0,1,4 it gives l=2, A=2 and c[1]=1.
			if(n==3){	//Spezialfall bei n=3
				l[0] = l[0]/3;
				A[0][0] = A[0][0]/2;
			}else{
				l[0] = l[0] * h[1] / (h[0] + h[1]);
				l[n-3] = l[n-3] * h[n-3] / (h[n-2] + h[n-3]);
				A[0][0] += -h[0];
				A[n-3][n-3] += -h[n-2];
				A[0][1] += -h[0];
				A[n-3][n-4] += -h[n-2];
			}
			break;
		}
		// A one-by-one system is solved by division; larger systems go to the inherited solve, and
		// its exceptions are caught and reported.
		if(n==3){	//Spezialfall bei n=3
			c[1] = l[0]/A[0][0];
		}else{
			try{
				double[] dx = solve(A, l);//A*X=l -> solve X
				for(int i=0;i<dx.length;i++){
					c[i+1] = dx[i];
				}
			}catch(Exception err){
				errMsg += messages[0]+" "+err+"\r\n";
				return false;
			}
		}
		switch(type){	//Abschlusswerte c
		case 1:	//Typ B
			c[0] = 1.5*((points.get(1).getY() - points.get(0).getY())/h[0] - marginalCondition0);
			c[0] = (c[0] - c[1]*h[0]*0.5) / h[0];
			c[c.length-1] = -1.5*((points.get(n-1).getY() - points.get(n-2).getY())/h[n-2] - marginalConditionN);
			c[c.length-1] = (c[c.length-1] - c[c.length-2]*h[n-2]*0.5) / h[n-2];
			break;
		case 2:	//Typ C
			c[0] = 0.5*marginalCondition0;
			c[c.length-1] = 0.5*marginalConditionN;
			break;
		case 3:	//Typ D
			c[0] = c[1] - marginalCondition0*h[0]*0.5;
			c[c.length-1] = c[c.length-2] + marginalConditionN*h[n-2]*0.5;
			break;
		default://Typ A
			if(n==3){	//Spezialfall bei n=3
				c[0] = c[1];
				c[2] = c[1];
			}else{
				c[0] = c[1] + h[0]*(c[1] - c[2])/h[1];
				c[c.length-1] = c[c.length-2] + h[n-2]*(c[c.length-2] - c[c.length-3])/h[n-3];
			}
			break;
		}
		// b makes each piece reach the next y value, and d makes c change linearly. In the
		// parabola example the first interval gets a=0, b=0 and d=0, so S(t)=t².
		for(int i=0;i<n-1;i++){
			b[i] = (points.get(i+1).getY() - points.get(i).getY())/h[i] - h[i]*(c[i+1] + 2*c[i])/3;
			d[i] = (c[i+1] - c[i])/(3*h[i]);
			a[i] = points.get(i).getY();
		}
		return true;
	}
	
	/**
	 * Intervals are scanned in order with closed ends, so a value on an interior knot uses the
	 * left interval. Outside the knot range the result is null. In the parabola example,
	 * calculate(1.5) gives 2.25.
	 */
	public Double calculate(double xValue){ //Werte berechnen
		if(isComplete){
			for(int i=0;i<points.size()-1;i++){
				if(points.get(i).getX()<=xValue && xValue<=points.get(i+1).getX()){
					return new Double( a[i] + b[i]*(xValue - points.get(i).getX()) + c[i]*Math.pow(xValue - points.get(i).getX(), 2) + d[i]*Math.pow(xValue - points.get(i).getX(), 3) );
				}
			}
			return null;
		}else{
			return null;
		}
	}
	
	/**
	*Beschreibt den gefundenen Spline
	*/
	public String toString(){
		if(isComplete){
			if(a!=null && a.length!=0 && b!=null && b.length!=0 && (c==null || c.length!=0) && (d==null || d.length!=0)){	//Wenn alles berechnet wurde und/oder die Spstemmatrix nicht leer ist
				String fkt = new String("S<sub>i</sub>(t) = a<sub>i</sub> + b<sub>i</sub>(t-t<sub>i</sub>) + c<sub>i</sub>(t-t<sub>i</sub>)<sup>2</sup> + d<sub>i</sub>(t-t<sub>i</sub>)<sup>3</sup> \n\n");
				String koef_a = "", koef_b = "", koef_c = "", koef_d = "";
				for(int i=0;i<a.length;i++){
					// Locale.ENGLISH keeps the decimal point a dot on any device. Only a.length
					// entries are printed, so the last c is left out.
					koef_a += String.format(Locale.ENGLISH, "  a(%d) = %+.15f\n", i, a[i]);
					koef_b += String.format(Locale.ENGLISH, "  b(%d) = %+.15f\n", i, b[i]);
					koef_c += String.format(Locale.ENGLISH, "  c(%d) = %+.15f\n", i, c[i]);
					koef_d += String.format(Locale.ENGLISH, "  d(%d) = %+.15f\n", i, d[i]);
				}
				return fkt+"\r\n"+koef_a+"\r\n"+koef_b+"\r\n"+koef_c+"\r\n"+koef_d+"\r\n";
			}else{
				return messages[2]+"\r\n"+errMsg;
			}
		}else{
			return messages[2]+"\r\n"+errMsg;
		}
	}
}
