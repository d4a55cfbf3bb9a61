package com.common.game;

/**
 * 占位类
 */
public final class GamePlaceholder {
}
