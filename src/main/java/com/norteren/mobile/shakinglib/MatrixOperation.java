/*
 * Holds one stateless solver that reduces a copy of a square system to upper-triangular form and
 * then back-substitutes.
 */
package com.norteren.mobile.shakinglib;

/**
 * Matrix helpers for CubicSpline.
 */
public class MatrixOperation
{
	/**
	 * Solves A*x=b by Gaussian elimination with partial pivoting. A and b are left unchanged.
	 */
	public double[] solve(double[][] A, double[] b) throws Exception
	{
		int n = b.length;
		double[][] m = new double[n][];
		double[] x = b.clone();
		for(int i=0;i<n;i++){
			m[i] = A[i].clone();
		}
		for(int k=0;k<n;k++){
			int p = k;
			for(int i=k+1;i<n;i++){
				// Picks the row with the largest absolute entry in column k as the pivot, which
				// limits round-off.
				if(Math.abs(m[i][k]) > Math.abs(m[p][k])) p = i;
			}
			// Only an exact zero pivot is rejected.
			if(m[p][k] == 0){
				throw new Exception("Singular matrix");
			}
			double[] row = m[k]; m[k] = m[p]; m[p] = row;
			// The right-hand side is swapped with its row, so the two stay paired.
			double t = x[k]; x[k] = x[p]; x[p] = t;
			for(int i=k+1;i<n;i++){
				double f = m[i][k]/m[k][k];
				for(int j=k;j<n;j++){
					m[i][j] -= f*m[k][j];
				}
				x[i] -= f*x[k];
			}
		}
		// Back substitution runs from the last row up: [[2,1],[0,3]] with b=[5,6] gives x1=2, then
		// x0=(5-2)/2=1.5.
		for(int i=n-1;i>=0;i--){
			double s = x[i];
			for(int j=i+1;j<n;j++){
				s -= m[i][j]*x[j];
			}
			x[i] = s/m[i][i];
		}
		return x;
	}
}
