/*
 * Game activity entry point; inherits all behaviour from TetrisBlitzAppActivity unchanged.
 */
package com.ea.tetrisblitz_na;

import com.ea.game.tetrisblitzapp.TetrisBlitzAppActivity;

public class Main extends TetrisBlitzAppActivity
{
}
