/*
 * Gives the expandable rule list accordion behaviour: each time a group expands, every other index
 * from 0 to getGroupCount()-1 is collapsed, so only the one just opened stays open.
 */
package com.renrirel.wifioutlet.activity;

import android.widget.ExpandableListView;

final class RuleSetGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
	final RuleSetActivity activity;
	
	RuleSetGroupExpandListener(RuleSetActivity activity){
		this.activity=activity;
	}
	
	@Override
	public final void onGroupExpand(final int groupPosition) {
		//当前展开的item，收缩其他项
		for(int i=0;i<activity.adapter.getGroupCount();i++){ 
	        if(groupPosition!=i){ 
	        	activity.expandableListView.collapseGroup(i); 
	        } 
		}
	}
}
