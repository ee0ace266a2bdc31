/*
 * Builds SOAP requests to EloanInfoService to list loans, fetch bid details and place a bid, each
 * through a new SoapProcessor and a single request() call. Listing results are mapped with Gson
 * into Borrow objects and then widened to BaseModel, and bid details are mapped into a Bidding
 * object. The bidding call ignores the reply, so success means only that no exception was thrown.
 * No state is kept between calls.
 */
package com.soldabex.jxd.biz;

import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.model.BaseModel;
import com.soldabex.jxd.model.Bidding;
import com.soldabex.jxd.model.Borrow;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 借款购买相关的接口访问，业务只负责发起请求
 */
public class BorrowBiz extends BaseBiz {
    /**
     * 查找借款列表
     * @return 列表
     */
    public static List<BaseModel> getBorrowList(String repaymentTime,
                                                String moneyScope,
                                                String borrowType,
                                                String sort,
                                                String sortTitle,
                                                int borrowStatus,
                                                String rate,
                                                int pageIndex,
                                                int pageCount) throws BizFailure, ZYException {

        SoapProcessor proc = new SoapProcessor(
                 "EloanInfoService", "getBorrowList", false);

        // All filter and sort arguments are passed through unchanged as strings; only borrowStatus
        // and the two paging values are sent as integers.
        proc.setProperty("repaymentTime", repaymentTime, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("moneyScope", moneyScope, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("borrowType", borrowType, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("sort", sort, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("sortTitle", sortTitle, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("borrowStatus", borrowStatus, SoapProcessor.PropertyType.TYPE_INTEGER);
        proc.setProperty("rate", rate, SoapProcessor.PropertyType.TYPE_STRING);
        // firstIdx is the index of the first record, not a page number, so the third page of 10
        // records passes 20.
        proc.setProperty("firstIdx", pageIndex, SoapProcessor.PropertyType.TYPE_INTEGER);
        proc.setProperty("maxCount", pageCount, SoapProcessor.PropertyType.TYPE_INTEGER);

        JsonElement element = proc.request();

        Gson gson = new GsonBuilder().create();
        TypeToken<List<Borrow>> token = new TypeToken<List<Borrow>>() {};
        // For a JSON null reply Gson returns null here, and addAll then throws
        // NullPointerException.
        List<Borrow> borrowList = gson.fromJson(element, token.getType());
        // Under Java generics a List<Borrow> is not a List<BaseModel>, so the items are copied
        // into a new list of the wider type.
        List<BaseModel> list = new ArrayList<>();
        list.addAll(borrowList);
        return list;
    }

    /**
     * 获取标的投标信息
     */
    public static Bidding getBiddingInfo(String borrowId) throws BizFailure, ZYException {

        SoapProcessor proc = new SoapProcessor(
                "EloanInfoService", "getTenderInfo", true);

        proc.setProperty("borrowId", borrowId, SoapProcessor.PropertyType.TYPE_STRING);

        JsonElement element = proc.request();

        Gson gson = new GsonBuilder().create();

        // Returns null when the reply is JSON null.
        return gson.fromJson(element, Bidding.class);
    }

    /**
     * 投标
     */
    public static void bidding( String borrowId,
                String tenderAccount, String directionalPwd, String tradePwd) throws BizFailure, ZYException {
       SoapProcessor proc = new SoapProcessor(
                "EloanInfoService", "bidding", true);
        proc.setProperty("borrowId", borrowId, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("tenderAccount", tenderAccount, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("directionalPwd", directionalPwd, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("tradePwd", tradePwd, SoapProcessor.PropertyType.TYPE_STRING);
        // The reply is ignored; a failed bid is reported only through the exceptions thrown by
        // request().
        proc.request();
    }
}
