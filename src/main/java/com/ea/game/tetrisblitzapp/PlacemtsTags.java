/*
 * Numbers the placement tags in sequence, each one more than the tag before it: invalid is 0,
 * game_launch is 1, and so on up to upsight_for_x_games at 15.
 */
package com.ea.game.tetrisblitzapp;

class PlacemtsTags
{
	/**
	 * 16 matches the count of tag values from invalid (0) through upsight_for_x_games (15).
	 */
	public static final int PRELOAD_COUNT= 16;
	public static final int invalid = 0 ;
	public static final int game_launch = 1 + invalid;
	public static final int game_resume = 1 + game_launch;
	public static final int coins_depleted_mainlobby = 1 + game_resume;
	public static final int spins_depleted_main_lobby = 1 + coins_depleted_mainlobby;
	public static final int enter_mainlobby = 1 + spins_depleted_main_lobby;
	public static final int enter_battles = 1 + enter_mainlobby;
	public static final int enter_tournaments = 1 + enter_battles;
	public static final int end_of_single_player = 1 + enter_tournaments;
	public static final int end_of_battle = 1 + end_of_single_player;
	public static final int end_of_tournament = 1 + end_of_battle;
	public static final int end_of_dc3 = 1 + end_of_tournament;
	public static final int ige_store_exit_no_purchase = 1 + end_of_dc3;
	public static final int reward_claim_spinboard = 1 + ige_store_exit_no_purchase;
	public static final int top_singleplayer_leaderboard = 1 + reward_claim_spinboard;
	public static final int upsight_for_x_games = 1 + top_singleplayer_leaderboard;
}
