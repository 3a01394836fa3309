package com.cyvorio.rc.modules.extra;

import com.cyvorio.rc.modules.blockade.rank.NewRankFragment;

/**
 * The star rank pages (this month and in all, school and country), opened from the contest
 * home's task panel; it is NewRankFragment under the name that page uses.
 */
public class RankPagerFragment extends NewRankFragment {
}
