/*
 * Carries one analytics event from the public UmsAgent calls to storage: the constructors only
 * capture arguments, and run() later turns them into an Action. The shorter constructors chain to
 * the seven-argument one and fill the fields they omit with empty strings. The AddLogParam
 * constructor instead leaves every string field null and lets the record alone describe the
 * Action.
 */
package com.velvalix.frame.bigdata.event;

import com.velvalix.frame.bigdata.ums.Action;
import com.velvalix.frame.bigdata.ums.AddLogParam;
import com.velvalix.frame.bigdata.ums.UmsAgent;
import com.velvalix.frame.bigdata.db.ActionHelper;

/**
 * Runs on UmsAgent's handler thread. It builds one Action, either from an AddLogParam or from the
 * individual fields, and appends it to ActionHelper.
 */
public class EventTask implements Runnable {
    /**
     * When non-null, run() builds the Action from this record and ignores every string field
     * below.
     */
    AddLogParam record;
    private String title;
    private String resultFlag;
    private String result;
    private String passiveObject;
    private String request;
    private String requestParam;
    private String fromPos;

    public EventTask(String title) {
        this(title, "");
    }

    public EventTask(String title, String passiveObject) {
        this(title, passiveObject, "", "");
    }

    public EventTask(AddLogParam record) {
        this.record = record;
    }

    public EventTask(String title, String passiveObject, String request, String requestParam) {
        this(title, passiveObject, request, requestParam, "", "", "");
    }

    /**
     * retEvent is never read; it only gives this overload a signature distinct from the
     * four-string one, and here the two strings fill the result fields while the request fields
     * stay empty.
     */
    public EventTask(String title, String passiveObject, String resultFlag, String result, boolean retEvent) {
        this(title, passiveObject, "", "", resultFlag, result, "");
    }

    public EventTask(String title, String passiveObject, String request, String requestParam, String resultFlag, String result, String fromPos) {
        this.title = title;
        this.passiveObject = passiveObject;
        this.request = request;
        this.requestParam = requestParam;
        this.resultFlag = resultFlag;
        this.result = result;
        this.fromPos = fromPos;
    }


    @Override
    public void run() {
        try {
            Action action;
            if(record!=null){
                action = new Action(UmsAgent.getContext(),record);
            }else{
                action = new Action(UmsAgent.getContext());
                action.setAction_title(title);
                action.setPassive_object(passiveObject);
                action.setRequest(request);
                action.setRequest_param(requestParam);
                action.setResult_flag(resultFlag);
                action.setResult(result);
                action.setFrome_pos(fromPos);
            }

            // The Action is built before this check, so a null context only prevents the insert.
            if(UmsAgent.getContext()!=null){
                ActionHelper.getInstance(UmsAgent.getContext()).addAction(action);
            }
        } catch (Exception e) {
            // Any failure is printed and that event is dropped.
            e.printStackTrace();
        }
    }

}
