/**
 * Smooths the frame time: each value given is kept with the last few, and their mean returned.
 */
public class MyTimer {
	double[] last=new double[8];
	int count=0;
	double updateAverage(double millis) {
		last[count%last.length]=millis;
		count++;
		int n=Math.min(count,last.length);
		double sum=0;
		for (int i=0;i<n;i++) {
			sum+=last[i];
		}
		return sum/n;
	}
}
