/*
 * Holds static values shared across classes of this package.
 */
package ncnu.csie.viplab.sunmoonlake;

public class setting {
	static int sqlupdatecheck = 0;
	static int BunrateWidth1;
	static int BunrateHeight1;
}
