/*
 * Lets the user submit an 18-character code for checking. The query button trims the input,
 * rejects any other length with a toast, and sends the code to FakeQueryService. The query.jhtm
 * response returns through OnMessageResponse, which shows the result text in a popup anchored
 * below the fragment's root view.
 */
package com.zendenex.star.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.fragment.BaseFragment;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.popup.FakeQueryResultPopup;
import com.zendenex.star.protocol.AppFakeQuery;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.FakeQueryService;

public class FakeQueryFragment extends BaseFragment implements BizResponse, View.OnClickListener
{
  private EditText et_barCode;
  private FakeQueryService fakeQueryService = null;
  private TextView tv_line1;
  private TextView tv_line2;
  private TextView tv_queryResult;
  /**
   * Holds the inflated root view; it serves only as the anchor for the result popup.
   */
  private View topView;
  
  @Override
  public void OnMessageResponse(String url, Response response, AjaxStatus status)
  {
    if (url.endsWith("/fake_query/query.jhtm"))
    {
      SignalDataResponse<AppFakeQuery> resp = (SignalDataResponse)response;
      // A new popup is built for every response rather than reused.
      FakeQueryResultPopup fakeQueryResultPopup = new FakeQueryResultPopup(getActivity(), resp.data.getQueryResult());
      fakeQueryResultPopup.showAsDropDown(this.topView);
    }
  }
  
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.top_view_back:
      // Back finishes the whole host Activity, not just this fragment.
      getActivity().finish();
      break;
    case R.id.btn_query:
      String barCode = this.et_barCode.getText().toString().trim();
      // Length is counted after trim, so a trailing space on 18 characters still passes, while 17
      // characters fail. Only the count is checked, not which characters are used.
      if (barCode.length() != 18)
      {
        MyToastView.toast(getActivity(), "请输入18位防伪码");
        break;
      }
      this.fakeQueryService.query(barCode);
      break;
    default:
      break;
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    getResources();
    View view = inflater.inflate(R.layout.fake_query, null);
    view.findViewById(R.id.btn_query).setOnClickListener(this);
    this.et_barCode = ((EditText)view.findViewById(R.id.et_barCode));
    this.tv_queryResult = ((TextView)view.findViewById(R.id.tv_queryResult));
    view.findViewById(R.id.top_view_back).setOnClickListener(this);
    // The service is created for each new view, and the listener is registered before the query
    // button can send anything.
    this.fakeQueryService = new FakeQueryService(getActivity());
    this.fakeQueryService.addBizResponseListener(this);
    this.tv_line1 = ((TextView)view.findViewById(R.id.tv_line1));
    this.tv_line2 = ((TextView)view.findViewById(R.id.tv_line2));
    // The builders get no spans, so both lines show as plain text.
    SpannableStringBuilder builder = new SpannableStringBuilder("1.拨打4000000000,按语音提示输入18位防伪编码进行验证。");
    this.tv_line1.setText(builder);
    SpannableStringBuilder builder1 = new SpannableStringBuilder("2.发送18位防伪码到0000-00000000进行验证。");
    this.tv_line2.setText(builder1);
    this.topView = view;
    return view;
  }
}
