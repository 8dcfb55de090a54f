/*
 * Shared constants: a debug flag, the value sent as request parameter "a", and the host and paths
 * for both ranking requests.
 */
package kr.co.norvatec.rank;

public class Conf {
	
	public static final boolean D = false;//for debug
	
	public static final String PHPPW		= "PHP_PASSWORD_PLACEHOLDER";
	
	public static final String URI_HOST 			= "scores.example";
	public static final String GET_TOP_RANKS_URI_PATH 	= "fly_data/top_score_android_rank.php";
	public static final String REG_MY_SCORE_URI_PATH 	= "fly_data/insert_score_android_rank.php";
	
}
