/*
 * Binds Borrow models to rows of the loan list, reusing inflated rows through a ViewHolder and
 * mapping type, validation, term, credit level and progress to views. Each row carries its Borrow
 * as a keyed tag. One shared click listener reads that tag and opens BorrowDetailActivity through
 * the owning fragment, using the request code the fragment watches.
 */
package com.soldabex.jxd.ui.borrow;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zytec.android.utils.LogUtil;

import com.soldabex.jxd.R;
import com.soldabex.jxd.model.BaseModel;
import com.soldabex.jxd.model.Borrow;
import com.soldabex.jxd.ui.base.BaseFragment;
import com.soldabex.jxd.ui.base.ExtraConfig;
import com.soldabex.jxd.ui.widget.NumberProgressBar;
import com.soldabex.jxd.ui.widget.listview.ZYAdapter;

import java.util.List;

/**
 * 标的列表 adapter
 */
public class BorrowListAdapter extends ZYAdapter {

    public BorrowListAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
        super(baseModels, baseFragment);
        
        // Field initializers run before this constructor body, so typeToDrawable already exists
        // here even though it is declared further down. Types missing from the map read back as 0,
        // which leaves the row without a type icon.
        typeToDrawable.put(Borrow.TYPE_MORTGAGE, R.drawable.di_small);
        typeToDrawable.put(Borrow.TYPE_COMPREHENSIVE, R.drawable.zong_small);
        typeToDrawable.put(Borrow.TYPE_GUARANTEE, R.drawable.dan_small);
        typeToDrawable.put(Borrow.TYPE_CIRCULATION, R.drawable.liu_small);
    };

    private View.OnClickListener borrowItemClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Reads the Borrow that getView stored under the R.string.female key on the clicked
            // row.
            Borrow  borrow = (Borrow) v.getTag(R.string.female);
             Intent intent = new Intent(context, BorrowDetailActivity.class);
             intent.putExtra("borrow", borrow);
             // BorrowFragment.onActivityResult looks for this request code to refresh the list.
             baseFragment.startActivityForResult(intent, ExtraConfig.RequestCode.REQUEST_CODE_FOR_BIDDING);
        }
    };

    /**
     * Maps loan type codes to small icon drawable ids; filled once in the constructor.
     */
    private SparseIntArray typeToDrawable = new SparseIntArray();
    
    @SuppressLint("ViewTag")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            
            convertView = View.inflate(context, R.layout.item_borrow_list, null);
            holder.tvBorrowTypeAndTitle = (TextView) convertView.findViewById(R.id.tv_borrow_type_and_title);
            holder.ivShi = (ImageView) convertView.findViewById(R.id.iv_shi);
            holder.tvRate = (TextView) convertView.findViewById(R.id.tv_rate);
            holder.tvPeriod = (TextView) convertView.findViewById(R.id.tv_period);
            holder.tvLoanQuota = (TextView) convertView.findViewById(R.id.tv_loan_quota);
            holder.tvCreditLevel = (TextView) convertView.findViewById(R.id.tv_credit_level);
            holder.npbProgress = (NumberProgressBar) convertView.findViewById(R.id.npb_progress);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.zhuan=(ImageView)convertView.findViewById(R.id.zhuan);

            // The holder and the bound Borrow are stored under two different keys, R.string.male
            // and R.string.female, so one row view can carry both.
            convertView.setTag(R.string.male,holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.male);
        }

        Borrow borrow = (Borrow) baseModelList.get(position);
        int borrowType = borrow.getBorrowType();
        String borrowProduct= borrow.getBorrowProduct();
        LogUtil.e("borrowListAdapter  borrowProduct ="+borrowProduct);
        holder.tvBorrowTypeAndTitle.setText(borrow.getTitle());
        // 是否转让
        if ("1".equals(borrow.getTransferFlag())) {
            holder.zhuan.setVisibility(View.VISIBLE);
          } else {
           holder.zhuan.setVisibility(View.GONE);
          }

        // Product "1" with the mortgage type borrows the comprehensive type's icon instead of its own.
        if(borrowProduct.equals("1")&&borrowType==Borrow.TYPE_MORTGAGE){
            holder.tvBorrowTypeAndTitle.setCompoundDrawablesWithIntrinsicBounds(typeToDrawable.get(Borrow.TYPE_COMPREHENSIVE), 0, 0, 0);
           
        }else{
        holder.tvBorrowTypeAndTitle.setCompoundDrawablesWithIntrinsicBounds(typeToDrawable.get(borrowType), 0, 0, 0);}
        
        if(borrow.getValidation()==1){
            holder.ivShi.setImageResource(R.drawable.shi_small);
        } else {
            holder.ivShi.setImageDrawable(null);
        }
        
        holder.tvRate.setText(context.getString(R.string.rate_value, borrow.getRate()));
        // Type 5 gets a fixed term text in place of the numeric term and unit.
        if (borrowType == 5) {
            // 特殊标
            holder.tvPeriod.setText(R.string.special_period);
        } else {

            /*
             * 借款期限单位 ：1 月，其余为天
             */
            if (borrow.getPeriodType() == 1){
                holder.tvPeriod.setText(context.getString(R.string.period_month_value, borrow.getPeriod()));
            }else{
               holder.tvPeriod.setText(context.getString(R.string.period_day_value, borrow.getPeriod()));}
                
            }
        
        holder.tvLoanQuota.setText(context.getString(R.string.loan_quota_value, borrow.getSum()));
        holder.status.setText(borrow.getBorrowStatus());
        /*
         * 信用等级：2-6 对应 B-F，其余为 A
         */
        String borrowLevel =borrow.getBorrowLevel();
        if(borrowLevel.equals("2")){
            borrowLevel="B";
        }else if(borrowLevel.equals("3")){borrowLevel="C";}
          else if(borrowLevel.equals("4")){borrowLevel="D";}
          else if(borrowLevel.equals("5")){borrowLevel="E";}
          else if(borrowLevel.equals("6")){borrowLevel="F";}
          else {borrowLevel="A";}
        
        // For example, "4" shows D, while "1", "7" or any other value shows A.
        holder.tvCreditLevel.setText(borrowLevel);
        holder.npbProgress.setProgress(borrow.getScale());
        // The Borrow tag is reset on every bind, so a recycled row opens the model it now shows
        // rather than an earlier one.
        convertView.setTag(R.string.female,borrow);
        convertView.setOnClickListener(borrowItemClickListener);
        return convertView;
    }

    /**
     * Holds the looked-up child views of one row, so findViewById runs only when a row is first
     * inflated.
     */
    private class ViewHolder {
        private TextView tvBorrowTypeAndTitle;
        private ImageView ivShi;
        private TextView tvRate;
        private TextView tvPeriod;
        private TextView tvLoanQuota;
        private TextView tvCreditLevel;
        private NumberProgressBar npbProgress;
        private TextView status;
        private ImageView zhuan;
      }
}
