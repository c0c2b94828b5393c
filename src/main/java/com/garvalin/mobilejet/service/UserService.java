/*
 * Wraps the user-account calls of a remote API. Each method names an action string, collects the
 * non-null arguments as RequestParam pairs and hands them to HttpConn. HttpConn then builds either
 * a GET URL through genUrl or a POST parameter map through getPost. A new JsonParse sends the
 * request and parses the reply, with the stored context passed along. Login, registration and
 * password reset use getPost, while the code, validation and city calls use genUrl.
 */
package com.garvalin.mobilejet.service;

import android.content.Context;

import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bean.RegistInfo;
import com.garvalin.mobilejet.bean.RequestParam;
import com.garvalin.mobilejet.bean.SupportArea;
import com.garvalin.mobilejet.bean.User;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.net.JsonParse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UserService {
	
	/**
	 * Only passed on to JsonParse; it stays null when the no-argument constructor is used.
	 */
	private Context context;
	
	public UserService(Context context){
		this.context = context;
	}
	
	public UserService(){
		
	}

	/**
	 * 登陆
	 * @param userName
	 * @param passWord
	 * @return
	 */
	public User Login(String userName,String passWord){

		//Action类名和方法名
		String action = "User.login";
		//参数列表
		List<RequestParam> li = new ArrayList<RequestParam>();
		li.add(new RequestParam("password",passWord));
		li.add(new RequestParam("username",userName));

		//生成HttpCionnHeader对象
		HttpConn userLogin = new HttpConn(null, action, li);
		//生成POST表单参数 (密码不进请求地址)
		Map<String,String> params = userLogin.getPost();
		JsonParse parse = new JsonParse();
		//解析字符串 并请求接口 返回自定义结果对象
		return parse.parseUesrLogin(params,context);


	}

	/**
	 * 获取短信验证码
	 * @param mobile 手机号码
	 * @param uuid 设备标识码 （手机唯一）
	 * @return
	 */
	public ExeResult sendCodeReq(String mobile,String uuid){

		//Action类名和方法名
		String action = "User.getCode";
		//参数列表
		List<RequestParam> li = new ArrayList<RequestParam>();
		// mobile is left out when null, but uuid is always added, even when it is null.
		if(mobile!=null){
			li.add(new RequestParam("mobile",mobile));
		}
		li.add(new RequestParam("uuid",uuid));

		//生成HttpCionnHeader对象
		HttpConn userLogin = new HttpConn(null, action, li);
		//生成Http请求url
		String url= userLogin.genUrl();
		JsonParse parse = new JsonParse();
		//解析字符串 并请求接口 返回自定义结果对象
		ExeResult result = parse.doGetHttpClient(url,context,"403");
		return result;

	}

	/**
	 * 获取验证码
	 * @param mobile 手机号码
	 * @param uuid 设备标识码 （手机唯一）
	 * @return
	 */
	public ExeResult getValidCode(String mobile,String uuid){
		//Action类名和方法名
		String action = "User.sendCode";
		//参数列表
		List<RequestParam> li = new ArrayList<RequestParam>();
		if(mobile!=null){
			li.add(new RequestParam("mobile",mobile));
		}
		li.add(new RequestParam("uuid",uuid));

		//生成HttpCionnHeader对象
		HttpConn userLogin = new HttpConn(null, action, li);
		//生成Http请求url
		String url= userLogin.genUrl();
		// The action sent by this method is "User.sendCode", while sendCodeReq sends
		// "User.getCode", so the method names and the actions do not line up.
		JsonParse parse = new JsonParse();
		//解析字符串 并请求接口 返回自定义结果对象
		return parse.parseValidCode(url,context,"403");
	}

	/**
	 * 获取所有的支持城市
	 * @return
	 */
	public SupportArea getSupportCityData(){
		//Action类名和方法名
		String action = "User.getValidCity";
		//参数列表
		List<RequestParam> li = new ArrayList<RequestParam>();

		//生成HttpCionnHeader对象
		HttpConn userLogin = new HttpConn(null, action, li);
		//生成Http请求url
		String url= userLogin.genUrl();
		JsonParse parse = new JsonParse();
		//解析字符串 并请求接口 返回自定义结果对象
		return parse.getSupportArea(url,context);


	}

	/**
	 * 验证验证码
	 * @param mobile
	 * @param code
	 * @param uuid
	 * @return
	 */
	public ExeResult validCode(String mobile,String code,String uuid){
		//Action类名和方法名
		String action = "User.validCode";
		//参数列表
		List<RequestParam> li = new ArrayList<RequestParam>();
		// Parameters are added in the order code, mobile, uuid; either of the first two is skipped
		// when null.
		if(code!=null){
			li.add(new RequestParam("code",code));
		}
		if(mobile!=null){
			li.add(new RequestParam("mobile",mobile));
		}

		li.add(new RequestParam("uuid",uuid));

		//生成HttpCionnHeader对象
		HttpConn userLogin = new HttpConn(null, action, li);
		//生成Http请求url
		String url= userLogin.genUrl();
		JsonParse parse = new JsonParse();
		//解析字符串 并请求接口 返回自定义结果对象
		return parse.doGetHttpClient(url,context,"405");
	}

	/**
	 * 注册
	 * @param info
	 * @return
	 */
	public ExeResult regist(RegistInfo info){

		//Action类名和方法名
		String action = "User.register";
		//参数列表
		List<RequestParam> li = new ArrayList<RequestParam>();
		// Each RegistInfo field that is null is left out, so the request holds only the fields
		// that were set.
		if(info.address!=null){
			li.add(new RequestParam("address",info.address));
		}
		if(info.area_id!=null){
			li.add(new RequestParam("area_id",info.area_id));
		}
		if(info.city_id!=null){
			li.add(new RequestParam("city_id",info.city_id));
		}
		if(info.dist_id!=null){
			li.add(new RequestParam("dist_id",info.dist_id));
		}
		if(info.email!=null){
			li.add(new RequestParam("email",info.email));
		}
		if(info.mobile!=null){
			li.add(new RequestParam("mobile",info.mobile));
		}
		if(info.password!=null){
			li.add(new RequestParam("password",info.password));
		}
		if(info.province_id!=null){
			li.add(new RequestParam("province_id",info.province_id));
		}
		if(info.realname!=null){
			li.add(new RequestParam("realname",info.realname));
		}
		if(info.referer!=null){
			// The referer field is sent under the key "platform", not under its own name.
			li.add(new RequestParam("platform",info.referer));
		}
		if(info.username!=null){
			li.add(new RequestParam("username",info.username));
		}
		if(info.version!=null){
			li.add(new RequestParam("version",info.version));
		}

		//生成HttpCionnHeader对象
		HttpConn userLogin = new HttpConn(null, action, li);
		//生成POST表单参数 (密码不进请求地址)
		Map<String,String> params = userLogin.getPost();
		JsonParse parse = new JsonParse();
		//解析字符串 并请求接口 返回自定义结果对象
		ExeResult result = parse.doGetHttpClientNew(params,context);
		return result;

	}

	/**
	 * 忘记密码
	 * @param user_id
	 * @param mobile
	 * @param uuid
	 * @param code
	 * @param newPassword
	 * @return
	 */
	public ExeResult forgetPassword(String user_id,String mobile,String uuid,String code,String newPassword){

		//Action类名和方法名
		String action = "User.forgetPassword";
		//参数列表
		List<RequestParam> li = new ArrayList<RequestParam>();
		if(user_id!=null){
			li.add(new RequestParam("user_id",user_id));
		}
		if(mobile!=null){
			li.add(new RequestParam("mobile",mobile));
		}
		if(uuid!=null){
			li.add(new RequestParam("uuid",uuid));
		}
		if(code!=null){
			li.add(new RequestParam("code",code));
		}
		if(newPassword!=null){
			li.add(new RequestParam("password",newPassword));
		}
		// This is the only method in the class that sorts its parameters; the order comes from
		// RequestParam's own compareTo before the list reaches HttpConn.
		Collections.sort(li);

		//生成HttpCionnHeader对象
		HttpConn userLogin = new HttpConn(null, action, li);
		Map<String,String> params = userLogin.getPost();
		JsonParse parse = new JsonParse();
		//解析字符串 并请求接口 返回自定义结果对象
		ExeResult result = parse.password(params,context);
		// success is overwritten here: it is true only when the reply code equals "205", and a
		// null code gives false.
		result.success = "205".equals(result.code);
		return result;

	}

}
