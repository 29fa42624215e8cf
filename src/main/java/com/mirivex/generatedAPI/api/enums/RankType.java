/*
 * Ranking kinds that GetRankDataMessage sends by name, for example RankTypeObserve.
 */
package com.mirivex.generatedAPI.api.enums;

public enum RankType {
    RankTypeObserve, RankTypeIdentify
}
