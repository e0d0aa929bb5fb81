/*
 * Shows one product's detail page: it asks ProductService for the product, then fills in the name,
 * points, struck-through market price, serial, brand and a swipeable image pager, and loads the
 * description and parameter pages into two WebViews switched by tabs. The add-to-cart and buy-now
 * buttons both go through CartService, and the shared isBuyNow flag decides, once
 * OnMessageResponse gets the add result, whether to open the cart screen or just show a toast. The
 * cart badge reads the static CartService.appCart count and is refreshed on create, after the
 * product loads, after an add, and on return from the cart screen.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.viewpagerindicator.PageIndicator;
import com.zendenex.BeeFramework.AppConst;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.protocol.Status;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.BeeFramework.view.ToastView;
import com.zendenex.star.R;
import com.zendenex.star.adapter.Bee_PageAdapter;
import com.zendenex.star.common.AppSettingUtil;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.protocol.AppProduct;
import com.zendenex.star.protocol.AppProductImage;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.CartService;
import com.zendenex.star.service.ProductService;
import com.zendenex.star.util.CommonUtils;
import com.zendenex.star.util.ImageUtils;

import java.util.ArrayList;

/**
 * Registers itself as the BizResponse listener of both services, so every network reply for this
 * screen arrives in OnMessageResponse and is routed by the request URL's ending.
 */
public class ProductDetailActivity extends BaseActivity implements BizResponse, XListView.IXListViewListener {

    private TextView title;
    private ImageView back, goodDetailShoppingCart;
    private LinearLayout ll_mask;
    private ViewPager prod_images_viewpager;
    private ArrayList<View> prod_images_ListView;
    private Bee_PageAdapter prod_images_PageAdapter;
    private PageIndicator prod_images_indicator;
    private TextView prod_name, point, market_price, sn, brand_name;
    private TextView addToCartTextView, buyNowTextView;
    private TextView txtProdDesc;
    private TextView txtProdParam;
    private WebView webview_proddesc;
    private WebView webview_prodparam;
    private static int REQUEST_SPECIFICATION_SELECT = 1;
    private MyProgressDialog pd;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    private Handler messageHandler;
    /**
     * Set by the last button pressed just before the cart request is sent, and read only when the
     * reply comes back; if both buttons are pressed before a reply, the later press decides what
     * every reply does.
     */
    public Boolean isBuyNow = false;
    private int quantity = 1;
    /**
     * Starts as an empty product so getId calls before the info reply do not hit null; it is
     * replaced by the object from the /product/info.jhtm reply.
     */
    private AppProduct product = new AppProduct();
    private final static int REQUEST_SPECIFICATION = 2;
    private final static int REQUEST_SHOPPINGCAR = 1;
    private ProductService productService;
    private CartService cartService;
    private TextView good_detail_shopping_cart_num;
    private LinearLayout good_detail_shopping_cart_num_bg;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail);
        shared = getSharedPreferences("userInfo", MODE_PRIVATE);
        editor = shared.edit();
        final Resources resource = this.getBaseContext().getResources();
        pd = new MyProgressDialog(ProductDetailActivity.this, getResources().getString(R.string.hold_on));
        title = (TextView) findViewById(R.id.top_view_text);
        back = (ImageView) findViewById(R.id.top_view_back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        ll_mask = (LinearLayout) findViewById(R.id.ll_mask);
        // A clickable view takes the click itself, so while the mask is shown, taps on the page
        // beneath it have no effect.
        ll_mask.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        findViewById(R.id.ll_shopcart).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(ProductDetailActivity.this, ShoppingCartActivity.class);
                startActivityForResult(it, REQUEST_SHOPPINGCAR);
            }
        });

        cartService = new CartService(this);
        cartService.addBizResponseListener(this);

        prod_name = (TextView) findViewById(R.id.prod_name);
        point = (TextView) findViewById(R.id.point);
        market_price = (TextView) findViewById(R.id.market_price);
        market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 划线
        sn = (TextView) findViewById(R.id.sn);
        brand_name = (TextView) findViewById(R.id.brand_name);

        addToCartTextView = (TextView) findViewById(R.id.add_to_cart);
        addToCartTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A uid of -1 is the default when no uid is stored, and here it means the user is
                // not logged in, so the login screen opens instead of a cart request being sent.
                Long uid = shared.getLong("uid", -1);
                if (uid == -1) {
                    Intent intent = new Intent(ProductDetailActivity.this, LoginActivity.class);
                    ProductDetailActivity.this.startActivity(intent);
                    overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    String nol = "您还没有登录，请先登录";
                    ToastView toast = new ToastView(ProductDetailActivity.this, nol);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    isBuyNow = false;
                    // Sends a quantity of one; the result is handled in OnMessageResponse under
                    // /cart/add.jhtm, with isBuyNow already set to false.
                    cartService.addCartItem(product.getId(), 1);
                }
            }
        });

        buyNowTextView = (TextView) findViewById(R.id.buy_now);
        buyNowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long uid = shared.getLong("uid", -1);
                if (uid == -1) {
                    Intent intent = new Intent(ProductDetailActivity.this, LoginActivity.class);
                    ProductDetailActivity.this.startActivity(intent);
                    overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    String nol = resource.getString(R.string.no_login);
                    ToastView toast = new ToastView(ProductDetailActivity.this, nol);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // Set before the request so the reply handler opens the cart screen instead of
                    // showing a toast.
                    isBuyNow = true;
                    cartService.addCartItem(product.getId(), 1);
                }
            }
        });

        goodDetailShoppingCart = (ImageView) findViewById(R.id.good_detail_shopping_cart);
        goodDetailShoppingCart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(ProductDetailActivity.this, ShoppingCartActivity.class);
                startActivityForResult(it, REQUEST_SHOPPINGCAR);
            }
        });
        good_detail_shopping_cart_num = (TextView) findViewById(R.id.good_detail_shopping_cart_num);
        good_detail_shopping_cart_num_bg = (LinearLayout) findViewById(R.id.good_detail_shopping_cart_num_bg);
        // The badge is hidden when the shared cart holds nothing and otherwise shows the total;
        // the same check runs in setProductInfo and onActivityResult so the count stays current
        // after other screens change the cart.
        if (CartService.appCart.getQuantities() == 0) {
            good_detail_shopping_cart_num_bg.setVisibility(View.GONE);
        } else {
            good_detail_shopping_cart_num_bg.setVisibility(View.VISIBLE);
            good_detail_shopping_cart_num.setText(CartService.appCart.getQuantities() + "");
        }

        prod_images_viewpager = (ViewPager) findViewById(R.id.prod_images_viewpager);
        prod_images_ListView = new ArrayList<View>();
        // The adapter holds the same list object that setProductInfo later clears and refills,
        // which is why only notifyDataSetChanged is needed there and the adapter is never rebuilt.
        prod_images_PageAdapter = new Bee_PageAdapter(prod_images_ListView);
        prod_images_viewpager.setAdapter(prod_images_PageAdapter);
        prod_images_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        prod_images_indicator = (PageIndicator) findViewById(R.id.prod_images_indicator);
        prod_images_indicator.setViewPager(prod_images_viewpager);

        txtProdDesc = (TextView) findViewById(R.id.txtProdDesc);
        // The two tabs work as a pair: the chosen one gets the red underline and its WebView is
        // shown, while the other loses its background and its WebView is hidden.
        txtProdDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtProdDesc.setBackgroundResource(R.drawable.bottom_red);
                txtProdParam.setBackgroundResource(0);
                webview_proddesc.setVisibility(View.VISIBLE);
                webview_prodparam.setVisibility(View.GONE);
            }
        });
        txtProdParam = (TextView) findViewById(R.id.txtProdParam);
        txtProdParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtProdParam.setBackgroundResource(R.drawable.bottom_red);
                txtProdDesc.setBackgroundResource(0);
                webview_prodparam.setVisibility(View.VISIBLE);
                webview_proddesc.setVisibility(View.GONE);
            }
        });

        productService = new ProductService(this);
        productService.addBizResponseListener(this);

        // If the launching intent has no productId, -1 is used, and that value goes into both the
        // product request and the two page URLs.
        Long productId = getIntent().getLongExtra("productId", -1);

        // Starts the info request; the page fields stay empty until the /product/info.jhtm reply
        // calls setProductInfo.
        productService.view(productId);

        webview_proddesc = (WebView) findViewById(R.id.webview_proddesc);
        CommonUtils.commonSettingWebView(webview_proddesc);
        // The description and parameter pages are loaded straight from the server by product id,
        // independent of the info request.
        webview_proddesc.loadUrl(AppConst.SERVER_URL + "/product/productdesc.jhtm?productId=" + productId);

        webview_prodparam = (WebView) findViewById(R.id.webview_prodparam);
        CommonUtils.commonSettingWebView(webview_prodparam);
        webview_prodparam.loadUrl(AppConst.SERVER_URL + "/product/productparam.jhtm?productId=" + productId);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        boolean result = true;
        switch (KeyCode) {
        // Back closes the screen with a left-slide animation instead of the default transition.
        case KeyEvent.KEYCODE_BACK:
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            result = false;
            break;
        default:
            result = super.onKeyDown(KeyCode, event);
            break;
        }
        return result;
    }

    /**
     * Type 0 shows the dark mask over the page and type 1 hides it; any other value leaves the
     * mask unchanged.
     */
    public void setBackgroundBlack(int type) {
        switch (type) {
        case 0: // 后台变暗色
            ll_mask.setVisibility(View.VISIBLE);
            break;
        case 1: // 后台恢复原色
            ll_mask.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Called from the info reply; skips the fields when the reply held no product but still
     * refreshes the cart badge.
     */
    public void setProductInfo() {

        if (product != null) {
            prod_name.setText(product.getName());
            point.setText(product.getPoint().toString());
            market_price.setText(AppSettingUtil.currency(product.getMarketPrice()));
            sn.setText(product.getSn());

            // Brand is optional, so the brand label keeps its previous text when the product has
            // none.
            if (product.getAppBrand() != null) {
                brand_name.setText(product.getAppBrand().getName());
            }

            // Clearing first keeps a repeated info reply, such as one from onRefresh, from adding
            // a second set of pages.
            prod_images_ListView.clear();
            // Counts up in step with the list, so each image's listener holds its own page index:
            // the third image added gets position 2.
            int pro_imgListPos = 0;
            for (AppProductImage image : product.getAppProductImages()) {
                ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(R.layout.product_detail_image, null);
                ImageUtils.delayLoadImage(this, image.getLarge(), imageView);
                OnImageClickLinstner clickListener = new OnImageClickLinstner(pro_imgListPos);
                imageView.setOnClickListener(clickListener);
                pro_imgListPos += 1;
                prod_images_ListView.add(imageView);
            }
            // Both the indicator and the adapter are told, so the dots and the pages show the new
            // image count together.
            prod_images_indicator.notifyDataSetChanged();
            prod_images_PageAdapter.notifyDataSetChanged();
        }

        if (CartService.appCart.getQuantities() == 0) {
            good_detail_shopping_cart_num_bg.setVisibility(View.GONE);
        } else {
            good_detail_shopping_cart_num_bg.setVisibility(View.VISIBLE);
            good_detail_shopping_cart_num.setText(CartService.appCart.getQuantities() + "");
        }
    }

    @Override
    public void OnMessageResponse(String url, Response response, AjaxStatus status) {
        final Resources resource = this.getBaseContext().getResources();
        // Replies are matched by the end of the request URL, so a server address with a different
        // prefix still routes correctly; replies that match none of the three endings are ignored.
        if (url.endsWith("/product/info.jhtm")) {
            // The info reply is expected to be a SignalDataResponse whose data is the AppProduct.
            product = (AppProduct) ((SignalDataResponse) response).data;
            setProductInfo();
        } else if (url.endsWith("/cart/add.jhtm")) {
            Status s = response.getStatus();
            // Only a succeed value of 1 counts; any other status leaves the screen and badge
            // unchanged with no message.
            if (s.succeed == 1) {
                // On success the badge is shown whatever the count is, since the cart has just
                // gained an item.
                if (isBuyNow) {
                    Intent it = new Intent(ProductDetailActivity.this, ShoppingCartActivity.class);
                    // Started for a result with REQUEST_SHOPPINGCAR, so onActivityResult re-reads
                    // the badge count when the cart screen closes.
                    startActivityForResult(it, REQUEST_SHOPPINGCAR);
                    good_detail_shopping_cart_num_bg.setVisibility(View.VISIBLE);
                    good_detail_shopping_cart_num.setText(CartService.appCart.getQuantities() + "");
                } else {
                    MyToastView.toast(this, "已加入礼品车");
                    good_detail_shopping_cart_num_bg.setVisibility(View.VISIBLE);
                    good_detail_shopping_cart_num.setText(CartService.appCart.getQuantities() + "");
                }
            }
        } else if (url.endsWith("/product/productdesc.jhtm")) {
            // Replaces the URL-loaded description with the HTML text that ProductService holds,
            // using a fixed base URL for relative links.
            webview_proddesc.loadDataWithBaseURL("http://app.example/", productService.productDesc, "text/html", "utf-8", null);
        }

    }

    /**
     * Pull-to-refresh reloads the product by the id currently held, which is the empty initial
     * object's id until the first info reply arrives.
     */
    @Override
    public void onRefresh(int id) {
        productService.view(product.getId());
    }

    @Override
    public void onLoadMore(int id) {

    }

    /**
     * Opens the full-size image viewer at the page that was tapped.
     */
    class OnImageClickLinstner implements View.OnClickListener {
        private int position = 0;

        public OnImageClickLinstner(int pos) {
            this.position = pos;
        }

        public void onClick(View v) {
            // The viewer gets the product through a static field instead of the intent, so that
            // field must be set before the activity starts; only the page index goes in the
            // intent.
            ProductBigPhotoActivity.appProduct = product;
            Intent it = new Intent(ProductDetailActivity.this, ProductBigPhotoActivity.class);
            it.putExtra("position", position);
            startActivity(it);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        // Both cart-opening paths use this request code, so any return from the cart screen,
        // whatever its result code, re-checks the shared cart count.
        case REQUEST_SHOPPINGCAR:
            if (CartService.appCart.getQuantities() == 0) {
                good_detail_shopping_cart_num_bg.setVisibility(View.GONE);
            } else {
                good_detail_shopping_cart_num_bg.setVisibility(View.VISIBLE);
                good_detail_shopping_cart_num.setText(CartService.appCart.getQuantities() + "");
            }
            break;
        default:
            break;
        }
    }

}
