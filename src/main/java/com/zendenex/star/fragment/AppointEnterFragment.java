/*
 * Hosts an appointment page with a city picker. onCreateView inflates the layout, adds an
 * AppointFragment into the fragment_sub container and creates the Handler through which
 * ServiceCitysPopup and other senders report back. A picked Region goes to the AppointFragment and
 * its name to tv_cityname. A company lookup response can overwrite that label with the company's
 * short area name. segementChange swaps the child shown in the same container.
 */
package com.zendenex.star.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.fragment.BaseFragment;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.popup.LoginConfirmPopup;
import com.zendenex.star.popup.ServiceCitysPopup;
import com.zendenex.star.protocol.AppCompany;
import com.zendenex.star.protocol.Region;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.CompanyService;

public class AppointEnterFragment extends BaseFragment implements BizResponse, View.OnClickListener
{
  private AppointFragment appointFragment;
  private CompanyService companyService;
  private FakeQueryFragment fakeQueryFragment;
  private Handler msgHandler;
  private LoginConfirmPopup loginConfirmPopup = null;
  private ServiceCitysPopup serviceCitysPopup = null;
  private TextView tv_cityname;
  /**
   * Stored by handler message 4 and passed to the ServiceCitysPopup when it is first built; the
   * popup is reused afterwards, so a code stored later is not handed to it.
   */
  private String locatedCityCode = null;
  private boolean promptCommuAfterPickCity = false;
  
  @Override
  public void OnMessageResponse(String url, Response response, AjaxStatus status)
  {
    // Only the get_company response is handled, and the label changes only for a non-empty short
    // area name; otherwise it keeps its current text.
    if (url.endsWith("/company/get_company.jhtm"))
    {
      SignalDataResponse<AppCompany> resp = (SignalDataResponse)response;
      if ((resp.data != null) && (resp.data.getShortAreaName() != null) && (!resp.data.getShortAreaName().equals("")))
      {
        this.tv_cityname.setText(resp.data.getShortAreaName());
      }
    }
  }
  
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.ll_cityname:
      // Built lazily once and reused on later clicks, with the constant 1 and the located city
      // code known at first open.
      if (this.serviceCitysPopup == null) {
        this.serviceCitysPopup = new ServiceCitysPopup(getActivity(), this.msgHandler, 1, this.locatedCityCode, null);
      }
      this.serviceCitysPopup.showAsDropDown(this.tv_cityname);
      // Resets the child's submitAfterPickRegion flag each time the picker is opened from the city
      // label; this relies on appointFragment having been created in onCreateView.
      this.appointFragment.submitAfterPickRegion = false;
      break;
    case R.id.ll_appoint:
      segementChange(view.getId());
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
    View view = inflater.inflate(R.layout.appoint_enter, null);
    this.tv_cityname = ((TextView)view.findViewById(R.id.tv_cityname));
    view.findViewById(R.id.ll_cityname).setOnClickListener(this);
    // 1: region picked, 2: area name, 3: show city picker, 4: located city code
    this.msgHandler = new Handler()
    {
      @Override
      public void handleMessage(Message msg)
      {
        // Message 1 forwards the region to AppointFragment with true as the second argument, then
        // dismisses serviceCitysPopup, so the popup must already exist when this message is sent.
        if (msg.what == 1)
        {
          Region region = (Region)msg.obj;
          AppointEnterFragment.this.appointFragment.setRegion(region, true);
          AppointEnterFragment.this.tv_cityname.setText(region.name);
          AppointEnterFragment.this.serviceCitysPopup.dismiss();
        }
        else if (msg.what == 2)
        {
          String areaName = (String)msg.obj;
          AppointEnterFragment.this.tv_cityname.setText(areaName);
        }
        else if (msg.what == 3)
        {
          // Same lazy creation as the click path, so both routes share one popup instance.
          if (AppointEnterFragment.this.serviceCitysPopup == null) {
            AppointEnterFragment.this.serviceCitysPopup = new ServiceCitysPopup(AppointEnterFragment.this.getActivity(), AppointEnterFragment.this.msgHandler, 1, AppointEnterFragment.this.locatedCityCode, null);
          }
          AppointEnterFragment.this.serviceCitysPopup.showAsDropDown(AppointEnterFragment.this.tv_cityname);
        }
        else if (msg.what == 4)
        {
          // Only stores the code; a popup that already exists keeps the one it was built with.
          AppointEnterFragment.this.locatedCityCode = ((String)msg.obj);
        }
      }
    };
    // commit only schedules the transaction, so the child's view may not exist yet when
    // onCreateView returns.
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    this.appointFragment = new AppointFragment();
    transaction.add(R.id.fragment_sub, this.appointFragment);
    transaction.commit();
    // Registering here routes CompanyService responses to OnMessageResponse.
    this.companyService = new CompanyService(getActivity());
    this.companyService.addBizResponseListener(this);
    return view;
  }
  
  /**
   * Switches the fragment_sub container between the appointment child and the query child in one
   * transaction, adding a child on first use; the city label is visible only with the appointment
   * child.
   */
  private void segementChange(int id)
  {
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    if (id == R.id.ll_appoint)
    {
      if (this.appointFragment == null)
      {
        this.appointFragment = new AppointFragment();
        transaction.add(R.id.fragment_sub, this.appointFragment);
      }
      else
      {
        transaction.show(this.appointFragment);
        transaction.hide(this.fakeQueryFragment);
      }
      this.tv_cityname.setVisibility(View.VISIBLE);
    }
    else
    {
      if (this.fakeQueryFragment == null)
      {
        this.fakeQueryFragment = new FakeQueryFragment();
        transaction.add(R.id.fragment_sub, this.fakeQueryFragment);
      }
      else
      {
        transaction.show(this.fakeQueryFragment);
        transaction.hide(this.appointFragment);
      }
      this.tv_cityname.setVisibility(View.GONE);
    }
    transaction.commit();
  }
}
