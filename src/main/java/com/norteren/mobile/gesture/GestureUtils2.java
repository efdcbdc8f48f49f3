/*
 * Turns gestures and grayscale images into data for recognition. isPossibleGesture screens a
 * gesture by its length and by the squareness of its oriented bounding box, using pointsOfGesture
 * to flatten all strokes into one point array. The image path starts in normalizeMultiStroke: it
 * binarizes a buffer in place with OtsuBinary and resamples it around its centroid into a
 * fixed-size grid. extractGradientFeature_int then runs sobel_int, splitGradient_int,
 * gaussianGradient_int_5 and normalizeHist_int in that order to build an eight-direction gradient
 * vector. Every method works on caller-supplied arrays and keeps no state.
 */
package com.norteren.mobile.gesture;

import android.gesture.Gesture;
import android.gesture.GestureStroke;
import android.gesture.GestureUtils;
import android.gesture.OrientedBoundingBox;

import java.util.List;

/**
 * Geometry and image feature utilities used for gesture recognition.
 */
public class GestureUtils2 {

	/**
	 * Points are interleaved as x0, y0, x1, y1…, so each pass of the loop shifts one point in
	 * place.
	 */
	public static void translate(double[] points, double dx, double dy) {
        final int size = points.length;
        for (int i = 0; i < size; i += 2) {
            points[i] += dx;
            points[i + 1] += dy;
        }
    }
	
	/**
	 * Rejects gestures shorter than 50 and those whose oriented bounding box has squareness below
	 * 0.275; anything else counts as possible.
	 */
	public static boolean isPossibleGesture(Gesture g){
    	if(g.getLength() < 50){
    		return false;
    	}
    	
    	OrientedBoundingBox obb = GestureUtils.computeOrientedBoundingBox(pointsOfGesture(g));
    	if(obb.squareness < 0.275F){
    		return false;
    	}
    	return true;
    }
	
	/**
	 * Makes two passes over the strokes: one to size the array, one to copy each stroke's
	 * interleaved x, y values one after another in stroke order.
	 */
	public static float[] pointsOfGesture(Gesture g){
		int strokescount = g.getStrokesCount();
        List<GestureStroke> strokeList = g.getStrokes();
        GestureStroke stroke;
        
        int size = 0;
        for(int i = 0; i < strokescount; i++){
        	stroke = strokeList.get(i);
        	size += stroke.points.length;
        }
        float[] points = new float[size];
        
        int j = 0;
        for(int i = 0; i < strokescount; i++){
        	stroke = strokeList.get(i);
        	float[] sPoints = stroke.points;
        	for(int k = 0; k < sPoints.length; k++)
        		points[j++] = sPoints[k];
        }
        
        return points;
	}
	
		
    /**
     * Rotates each interleaved point about the origin in place; with standard x-right, y-up axes a
     * positive angle turns counterclockwise.
     */
    public static void rotate(double[] points, double radians) {
        final double cos = Math.cos(radians);
        final double sin = Math.sin(radians);

        final int size = points.length;

        for (int i = 0; i < size; i += 2) {
            double x = points[i] * cos - points[i + 1] * sin;
            double y = points[i] * sin + points[i + 1] * cos;
            points[i] = x;
            points[i + 1] = y;
        }
    }
    
    /**
     * Computes the centroid for an array of 2D points.
     *
     * @param points Array of 2D points
     * @param tmpCentroid receives the centroid (x, y) of the given points
     */
	public static void computeCentroid(double[] points, double[] tmpCentroid) {
        double centerX = 0;
        double centerY = 0;

        final int count = points.length;
        // The ++i inside the loop consumes each point's y, so one pass handles a whole point; e.g.
        // {0,0, 2,4} gives sums 2 and 4, count 4, centroid (1, 2).
        for (int i = 0; i < count; i++) {
            centerX += points[i];
            centerY += points[++i];
        }

        tmpCentroid[0] = (2 * centerX) / count; // count holds both coordinates, so points = count / 2
        tmpCentroid[1] = (2 * centerY) / count;
    }
    
    /*根据欧几里得距离,对向量正规化,即所有元素的平方和为1*/
    public static void normalizeVector(double[] srcVector){
        final int count = srcVector.length;
        double sqrt = 0;
        for (int i = 0; i < count; i++) {
        	sqrt += srcVector[i]*srcVector[i];
        }
        // Example: {3, 4} has squared sum 25 and root 5, so it becomes {0.6, 0.8}.
        sqrt = Math.sqrt(sqrt);
        for (int i = 0; i < count; i++) {
        	srcVector[i] /= sqrt;
        }
    }
    
    /**
     * 0<=buf中的元素<=255 
     */
    public static void OtsuBinary(int[] buf, int BmpWidth, int BmpHeight ) {
    	int Y=0;
    	
    	//numsum 图像中像素个数
    	int he = BmpHeight;
    	int wi = BmpWidth;                                  //宽度,高度
    	int numsum = he*wi;
    	
    	int[] histogram = new int [256]; // 存放各个灰度级的个数 (0-255)共256级灰度
    	int threshold = 0; //存储分类的门限值
    	

    	int L = 256;
    	
    	//算法实现 
    	//1:预处理，计算各个灰度级的个数
    	for (int i = 0; i < L; i++)
    	{
    	    histogram[i] = 0;
    	}
    	
    	
    	// Each of the first width*height entries must lie in 0..255, or the histogram index goes
    	// out of range.
    	for (int i = 0; i < numsum; i++)
    	{
    	    Y = buf[i];
    	    histogram[Y] = histogram[Y] + 1;
    	    
    	}
    	
    	//2:遍历灰度级[1 254]
    	
    	double varValue = 0; // 储存当前方差
    	double maxVar = 0; // 储存最大方差
    	int w0 = 0;//第一类像素个数
    	// Each candidate threshold i splits the levels into class 0 (below i) and class 1 (i and
    	// above); level sums are recomputed from the histogram for every i.
    	for (int i = 1; i < L - 1; i++)
    	{
    	    double sumw0 = 0;//第一类像素总灰度值
    	    w0 = 0;
    	    double averageValue0=0;//第一类像素平均灰度值
    	    
    	    for (int k = 0; k < i; k++)
    	    {
    	        w0 += histogram[k];
    	        sumw0 += k * histogram[k];
    	    }
    	    
    	    averageValue0 = sumw0 / (double)w0;
    	    
    	    int w1 = 0;
    	    double sumw1 = 0;
    	    double averageValue1 = 0;
    	    
    	    for (int k = i; k < 256; k++)
    	    {
    	        sumw1 += k * histogram[k];
    	    }
    	    w1 = numsum - w0;
    	    averageValue1 = sumw1 / (double)w1;
    	    
    	    // Between-class variance: the class-0 fraction times the class-1 fraction times the
    	    // squared gap between the class means.
    	    varValue = (double)w0/(double)numsum * (1.0 - (double)w0/(double) numsum) * (averageValue1 - averageValue0) * (averageValue1 - averageValue0);
    	    
    	    // Strict > keeps the first threshold that reaches the maximum.
    	    if (varValue > maxVar)
    	    {
    	        maxVar = varValue;
    	        threshold = i;
    	    }
    	}
    	
    	int temp=0;
    	// Pixels strictly above the threshold become 255 and the rest become 0, overwriting the
    	// input.
    	for(int k=0;k<wi*he;k++)// 根据指定门限值分类	，计算从而得到二值图像
    	{
    	    temp=buf[k];
    	    if(temp>threshold)
    	    {
    	        buf[k]=255;
    	    }
    	    else
    	    {
    	        buf[k]=0;
    	    }
    	}
    	
    }
    
    /**
     * srcbuf is binarized in place first, so the caller's image is changed. featureVector is
     * filled row-major with VectorWidth*VectorHeight samples taken from a window centered on the
     * ink's centroid.
     */
    public static void normalizeMultiStroke(int[] srcbuf, int ww, int hh,
    		int[] featureVector, int VectorWidth, int VectorHeight) {
    	
    		double sigma_x = 0;
    		double sigma_y = 0;
    		
    		int lx = ww;
    		int ly = hh;
    		
    		// After this step each pixel is 0 or 255, so the moments below weigh every foreground
    		// pixel equally.
    		OtsuBinary(srcbuf, lx, ly);
    		
    		//统计信号总量和重心
    	    int m00 = 0, m10 = 0, m01 = 0; // M( 0,0 ), M( 1,0 ), M( 0,1 );
    		double u20=0.0, u02 = 0.0;
    		double xc = 0, yc = 0;

    		for( int j = 0; j < ly; j++ )
    	    {
    	    	for( int i = 0; i < lx; i++ )
    	        {           	
    	    		m00+=srcbuf[j*lx+i];//Sum( m, n )i^0 * j^0 * uin_Img( i, j )
    	    		m10+=srcbuf[j*lx+i]*i;//Sum( m, n )i^1* j^0 * uin_Img( i, j )
    	    		m01+=srcbuf[j*lx+i]*j;//Sum( m, n )i^0* j^1 * uin_Img( i, j )
    	        }
    	    }
    		
    		// The 255 weight is in both numerator and denominator, so it cancels and xc, yc are
    		// the plain mean ink position.
    		xc=m10/(double)m00;
    		yc=m01/(double)m00;
    	
    		//计算方差和
    		for( int j = 0; j < ly; j++ )
    	    {
    	    	for( int i = 0; i < lx; i++ )
    	        {           	
    	    		u20+=(i-xc)*(i-xc)*srcbuf[j*lx+i];
    	    		u02+=(j-yc)*(j-yc)*srcbuf[j*lx+i];
    	        }
    	    }
    		
    		// The window spans four standard deviations of ink spread along each axis.
    		sigma_x=4 * Math.sqrt(u20/m00);
    		sigma_y=4 * Math.sqrt(u02/m00);
    	
    		// 宽高比取标准差比值的平方根
    		double ratio2 = Math.sqrt(sigma_x / sigma_y);
    		int h_r=VectorHeight;
    		// Output height is always VectorHeight and the width scales by ratio2; e.g. sigma_x
    		// 25, sigma_y 100 gives ratio2 0.5, so with VectorHeight 40 w_r is 20.
    		int w_r=(int)(h_r*ratio2);
    		
    		int r_u=0,r_l=0;
    		int xpos=0,ypos=0;
    		
    		for(int j=0;j<VectorHeight;j++)//y
    		{
    			for(int i=0;i<VectorWidth;i++)//x
    			{
    				// Nearest-neighbor sampling: the +0.5 before the int cast rounds the source
    				// coordinate, and the column offset centers w_r columns inside VectorWidth.
    				r_l=(int)(xc-sigma_x/2 + sigma_x*(i-(VectorWidth-w_r)/2)/w_r+0.5);
    				r_u=(int)(yc-sigma_y/2 + sigma_y*j/h_r+0.5);
    				
    				// Columns outside the centered band are padding; in the example above with
    				// VectorWidth 40, columns 0–9 and 30–39 are set to 0.
    				if((i<(VectorWidth-w_r)/2)||(i>=(VectorWidth-w_r)/2+w_r))
    				{
    					featureVector[j*VectorWidth+i] = 0;
    				}
    				else
    				{
	    				// Samples that fall outside the source image read as 0.
	    				if(r_l>=lx || r_u>=ly || r_l<0 || r_u<0)
	    				{
	    					featureVector[j*VectorWidth+i] = 0;
	    				}
	    				else
	    				{
	    					xpos=r_l;
	    					ypos=r_u;
	    					featureVector[j*VectorWidth+i] = 
	    						srcbuf[ypos*lx+xpos];
	    				}
    				}
    			}
    		}
    		
    	}
    
    /**
     * 这个方法是用来对直方图规格化的。
     */
    public static void normalizeHist_int(long[] buf,int count,double[] normalbuf,int index)
    {
    	// Min starts at buf[0] and Max at 0, and the scan covers the first count entries.
    	long Max=0,Min=buf[0];
    	//计算最大值和最小值
    	for(int i=0;i<count;i++)
    	{
    		if(buf[i]>Max)
    			Max=buf[i];
    		if(buf[i]<Min)
    			Min=buf[i];
    	}
    	//规格化，即通过缩放，将每一个值都放到一个特定范围，这里是[0,1]
    	if(Max-Min>0)
    	{
    		// Min-max scaling into normalbuf starting at index; e.g. {2, 4, 6} becomes {0, 0.5,
    		// 1}. A constant input writes zeros.
    		for(int i=0;i<count;i++)
    			normalbuf[i+index]=(double)(buf[i]-Min)/(double)(Max-Min);
    	}
    	else
    	{
    		for(int i=0;i<count;i++)
    			normalbuf[i+index]=0;
    	}
    }
    
    /**
     * Applies the 3x3 Sobel kernels; both output arrays must hold ww*hh entries and use the same
     * row-major layout as buf.
     */
    public static void sobel_int(int[] buf,int ww,int hh,int[] h_sobel,int[] v_sobel){
    	
    	for(int i=0;i<ww;i++)
    	{
    		for(int j=0;j<hh;j++)
    		{
    			// One-pixel border cells have no full neighborhood, so both gradients are set to 0
    			// there.
    			if(i<=0||i>=ww-1||j<=0||j>=hh-1)
    			{	
    				h_sobel[j*ww+i]=0;
    				v_sobel[j*ww+i]=0;
    			}
    			else
    			{
    				// Right column minus left column with weights 1, 2, 1; a step from 0 on the
    				// left to 255 on the right gives 4*255 = 1020.
    				h_sobel[j*ww+i]=-1*buf[(j-1)*ww+i-1]-2*buf[(j)*ww+i-1]-1*buf[(j+1)*ww+i-1]+
    						1*buf[(j-1)*ww+i+1]+2*buf[(j)*ww+i+1]+1*buf[(j+1)*ww+i+1];
    				// Top row minus bottom row with weights 1, 2, 1, so brighter pixels above give
    				// a positive value.
    				v_sobel[j*ww+i]=buf[(j-1)*ww+i-1]+2*buf[(j-1)*ww+i]+1*buf[(j-1)*ww+i+1]+
    						-1*buf[(j+1)*ww+i-1]-2*buf[(j+1)*ww+i]-1*buf[(j+1)*ww+i+1];
    				
    			}
    		}
    		
    	}	
    }
    
    /**
     * Splits gradient (gx, gy) into coefficients on the two 45-degree direction axes that bound
     * its angle, scaled by 10000, and writes them into 8-slot v. All other slots are cleared.
     */
    public static void splitGradient_int(int gx, int gy, long[] v){

		// atan2 yields -180..180 degrees; the cast truncates and negatives are shifted, so theta
		// is 0..359 and n is 0..7.
		int theta = (int)(Math.atan2(gy, gx)*180/Math.PI);
		if(theta<0)
			theta+=360;
		int n=theta/45;
		//分解到邻近的两个方向向量上
		//系数sqrt(2)放大10000倍,即14142
		long x=0,y=0;
		
		int Gx=Math.abs(gx),Gy=Math.abs(gy);
		int dif=Math.abs(Gx-Gy);
		int cof=14142;
		
		// Example gx 3, gy 1: theta 18, n 0, dif 2, giving x 20000 and y 14142, since (3,1) =
		// 2*(1,0) + sqrt2*(1,1)/sqrt2.
		switch(n){
		case 0://0-45度
			x=(dif*10000);
			y=(cof*Gy);
			break;
		case 1://45-90度
			x=(cof*Gx);
			y=(dif*10000);
			break;
		case 2://90-135度
			x=(dif*10000);
			y=(cof*Gx);
			break;
		case 3://135-180度
			x=(cof*Gy);
			y=(dif*10000);
			break;
		case 4://180-225度
			x=(dif*10000);
			y=(cof*Gy);
			break;
		case 5://225-270度
			x=(cof*Gx);
			y=(dif*10000);
			break;
		case 6://270-315度
			x=(dif*10000);
			y=(cof*Gx);
			
			break;
		case 7://315-360度
			x=(cof*Gy);
			y=(dif*10000);
			break;
			
		default:
			break;
		}
		
		// Sector 7 wraps around, so its second coefficient goes to direction 0.
		for(int i=0;i<8;i++)
			v[i]=0;
		v[n]=x;
		if(n==7)
			v[0]=y;
		else
			v[n+1]=y;
		
	}
	
    //5*5窗口高斯滤波
    public static void gaussianGradient_int_5(long[] buf, int w,int h,long[] g_Vector){
    	
    	// Each 5x5 block of pixels is folded into one output cell, weighted by a 5x5 Gaussian
    	// kernel.
    	int step=5;
    	int singleVectorlength=(w/step)*(h/step);
    	int[] cof={1,4,7,4,1,
    			4,16,26,16,4,
    			7,26,41,26,7,
    			4,16,26,16,4,
    			1,4,7,4,1};
    	// 273 is the sum of all 25 kernel weights.
    	int sum=273;
    	for(int i=0;i<singleVectorlength;i++){
    		g_Vector[i]=0;
    	}
    	
    	int m=0,n=0,x=0,y=0;
    	int M=(w/step);//M-列
    	

		for(int j=0;j<h;j++)
		{
			for(int i=0;i<w;i++)
			{
				// Pixel (i, j) falls in block (i/5, j/5), and its offset within the block picks
				// the kernel weight.
				m=i/step;
				n=j/step;
				x=i%step;
				y=j%step;
				g_Vector[n*M+m]+=(cof[y*step+x])*buf[j*w+i];
			}
		}
    	for(int i=0;i<singleVectorlength;i++){
    		// The long division by 273 truncates before the square root is taken.
    		g_Vector[i]=(long) Math.sqrt((double)(g_Vector[i]/sum));
    	}
    	
    }
	
	/**
	 * featureVector needs room for 8*(ww/5)*(hh/5) values; e.g. a 40x40 image gives 64 cells per
	 * direction and 512 in all.
	 */
	public static void extractGradientFeature_int(int[] srcbuf, int ww, int hh,  
    		double[] featureVector) {
	
    	int step=5;//采样间隔
    	int singleStrokeLength=ww*hh;//单笔画尺寸
    	int singleVectorlength=(ww/step)*(hh/step);//高维下单笔画尺寸
    	
    	int size_buf=singleStrokeLength;
    	int size_vector=singleVectorlength;
    	
    	int[] h_sobel = new int[ww*hh];//横轴梯度
		int[] v_sobel = new int[ww*hh];//纵轴梯度
		
		long[] g0 = new long[size_buf],g1 = new long[size_buf];
		long[] g2 = new long[size_buf],g3 = new long[size_buf];
		long[] g4 = new long[size_buf],g5 = new long[size_buf];
		long[] g6 = new long[size_buf],g7 = new long[size_buf];
		
		long[] v0 = new long[size_vector],v1 = new long[size_vector];
		long[] v2 = new long[size_vector],v3 = new long[size_vector];
		long[] v4 = new long[size_vector],v5 = new long[size_vector];
		long[] v6 = new long[size_vector],v7 = new long[size_vector];
		
		sobel_int(srcbuf, ww, hh,h_sobel,v_sobel);
		
		int gx,gy;
		for(int j=0;j<hh;j++)
		{
			for(int i=0;i<ww;i++)
			{
				//记录梯度并分解
				gx=h_sobel[j*ww+i];
				gy=v_sobel[j*ww+i];
				
				// Each pixel gets a new 8-slot array, and splitGradient_int fills all eight slots.
				long[] vector = new long[8];
				splitGradient_int(gx, gy, vector);
				g0[j*ww+i] = vector[0];
				g1[j*ww+i] = vector[1];
				g2[j*ww+i] = vector[2];
				g3[j*ww+i] = vector[3];
				g4[j*ww+i] = vector[4];
				g5[j*ww+i] = vector[5];
				g6[j*ww+i] = vector[6];
				g7[j*ww+i] = vector[7];
			}

		}
		//高斯滤波，采样
		gaussianGradient_int_5(g0,ww,hh,v0);
		gaussianGradient_int_5(g1,ww,hh,v1);
		gaussianGradient_int_5(g2,ww,hh,v2);
		gaussianGradient_int_5(g3,ww,hh,v3);
		gaussianGradient_int_5(g4,ww,hh,v4);
		gaussianGradient_int_5(g5,ww,hh,v5);
		gaussianGradient_int_5(g6,ww,hh,v6);
		gaussianGradient_int_5(g7,ww,hh,v7);
		
		//局部正规化
		int count=singleVectorlength;
		// Direction d fills the segment starting at d*count, and each direction is min-max scaled
		// on its own.
		normalizeHist_int(v0,count,featureVector,0);
	    normalizeHist_int(v1,count,featureVector,1*count);
	    normalizeHist_int(v2,count,featureVector,2*count);
	    normalizeHist_int(v3,count,featureVector,3*count);
	    normalizeHist_int(v4,count,featureVector,4*count);
	    normalizeHist_int(v5,count,featureVector,5*count);
	    normalizeHist_int(v6,count,featureVector,6*count);
	    normalizeHist_int(v7,count,featureVector,7*count);
		
    }  
		
}
