/*
 * Holds the ordered action targets of a training session and the index of the action in progress,
 * which finishCurrentAction advances until the list is exhausted. planId selects the kind of
 * session. 0 is free riding and always counts as finished. -1 uses the given mode name. Any other
 * value is a stored plan, and its progress cursor decides the week and session spoken in the start
 * instruction.
 */
package com.eldevik.process1start.page2running;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldevik.library.bikeData.Plan;
import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.sdk.utils.NumberUtils;

import java.util.List;
import java.util.Locale;

public class PlanModel {
	int planId;
	List<ActionTarget> actionTargetList;
	int currentActionOrder; 
	
	String mode;
	
	public PlanModel(int planId,String mode,SharedPreferences customizedActionPreferences,int age){
		this.planId=planId;
		// mode is kept only for -1; otherwise it stays null and is read only in that branch.
		if(planId==-1)
			this.mode=mode;
		actionTargetList=ActionTarget.getActionTargetList(planId,mode,customizedActionPreferences,age);
		currentActionOrder=0;
	}
	
	public ActionTarget getCurrentActionTarget(){
		return currentActionOrder<actionTargetList.size()?actionTargetList.get(currentActionOrder):null;
	}
	public void finishCurrentAction(){
		currentActionOrder++;
	}
	public boolean isTrainingFinished(){
		return planId==0||currentActionOrder>=actionTargetList.size();
	}
	
	public String getStartInstruction(Context context){
		String result="";
		if(planId==0)
			result="当前为自由骑行，准备，开始！";
		else if(planId==-1){
			if(mode.equals("踏频训练")){
				// Assumes the list has an action at the current index.
				int cadence = actionTargetList.get(currentActionOrder).getCadenceLowerLimit();
				result=String.format("当前为踏频训练，请将设备佩戴在脚踝，目标踏频%s，准备，开始！", NumberUtils.intToString(cadence));
			}
			else if(mode.equals("速度训练")){
				int speed = actionTargetList.get(currentActionOrder).getSpeedLowerLimit();
				result=String.format("当前为速度训练，请将设备佩戴在手腕，目标速度%s公里每小时，准备，开始！", NumberUtils.intToString(speed));
			}
			else if(mode.equals("自由骑行"))
				result ="当前为自由骑行，准备，开始！";
			else result = "当前为自由骑行，准备，开始！";
		}else{
			int currentWeekOrder=0;
			int currentPackageOrderInWeek=0;
			List<PlanPackage> planPackageList = PlanPackage.selectByShipPlan(planId);
			Cursor cursor=Cursor.selectByPlanId(planId);
			if(cursor!=null){
				// Counts the position inside each week up to the entry whose order matches the
				// cursor: with weeks 1,1,2,2 and the third entry matching, this gives week 2,
				// session 1. If nothing matches, the last entry's values remain.
				for(PlanPackage entry: planPackageList){
					if(entry.getPlanPackageWeekorder()!=currentWeekOrder){
						currentWeekOrder=entry.getPlanPackageWeekorder();
						currentPackageOrderInWeek=1;
					}else
						currentPackageOrderInWeek++;
					if(entry.getPlanPackageOrder()==cursor.getCursorPlanpackageorder()){
						break;
					}
				}
			}else{//第一次训练
				currentWeekOrder=1;
				currentPackageOrderInWeek=1;
			}
			Plan plan = Plan.selectByPlanId(planId);
			String planName = plan.getPlanName();
			result=String.format(Locale.CHINA,"当前为%s训练，第%d周，第%d次，准备，开始！", planName, currentWeekOrder, currentPackageOrderInWeek);
			
		}
		return result;
	}
}
