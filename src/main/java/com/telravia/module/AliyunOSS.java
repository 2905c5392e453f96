/*
 * Exposes Alibaba Cloud OSS operations to the app's script layer. Each jsmethod_ reads its
 * arguments from the module context, validates them and answers through success or error with a
 * JSON object carrying "code" and "message". The shared client field is built either by
 * jsmethod_initConfig from credentials passed in, or by jsmethod_init from credentials fetched
 * over HTTP. Upload, resumable upload, download, delete and URL signing all call that client, so
 * one of those two must succeed first. jsmethod_getStsToken and jsmethod_init run their HTTP
 * request on a new thread, while type 1 transfers, resumable upload and delete are answered from
 * SDK callbacks.
 */
package com.telravia.module;

import android.os.Environment;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.telravia.util.HttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Codes other than 200 are chosen per method, so one number can mean different things: 10003 is a
 * missing securityToken in jsmethod_initConfig, a network failure in jsmethod_getStsToken and
 * jsmethod_init, and a bad file or path argument in the transfer methods.
 */
public class AliyunOSS extends UZModule {

	/**
	 * Null until jsmethod_initConfig or jsmethod_init succeeds; each successful call replaces it,
	 * and jsmethod_init assigns it from its worker thread.
	 */
	protected OSSClient client;
	/**
	 * Overwritten by any non-empty "endpoint" argument to jsmethod_initConfig or jsmethod_init,
	 * even when that call then fails validation; it is also the prefix of the "url" returned after
	 * uploads.
	 */
	protected String endpoint = "https://oss-cn-hangzhou.aliyuncs.com";
	
	public AliyunOSS(UZWebView webView) {
		super(webView);
	}
	
	/**
	 * Forwards a request to the caller's url through HttpUtils.execute on a new thread and relays
	 * the JSON it returns: a response whose "code" reads as 200 goes to success unchanged, any
	 * other goes to error unchanged. Argument errors are reported synchronously, before any thread
	 * starts.
	 */
	public void jsmethod_getStsToken(final UZModuleContext moduleContext) throws Exception{
		String url = moduleContext.optString("url", "");
		String type = moduleContext.optString("type", "GET");
		JSONObject data = moduleContext.optJSONObject("data");
		StringBuffer paramSb = new StringBuffer();
		JSONObject result = new JSONObject();
		// 验证必传参数
		if("".equals(url)){
			result.put("code", "10001");
			result.put("message", "url参数异常");
			moduleContext.error(null, result, true);
			return;
		}
						
		// 验证请求类型
		if (!"GET".equalsIgnoreCase(type)) {
			// GET and POST are compared ignoring case, so "post" passes, while "PUT" is rejected
			// with 10002 and no request is made.
			if (!"POST".equalsIgnoreCase(type)) {
				result.put("code", "10002");
				result.put("message", "type参数异常");
				moduleContext.error(null, result, true);
				return;
			}
						
			// Only POST builds a body from "data", as key=value pairs joined by '&'. For example,
			// {a:1, b:2} becomes "a=1&b=2", in the order that JSONObject.keys() returns them. GET,
			// and POST without "data", send an empty parameter string.
			Iterator<String> iterator = (data != null ? data : new JSONObject()).keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = data.getString(key);
				paramSb.append(key + "=" + value + "&");
			}
						
			// Removes the '&' appended after the last pair, e.g. "a=1&b=2&" becomes "a=1&b=2";
			// skipped when nothing was appended, so the string stays empty.
			if (paramSb.length() > 0) {
				paramSb = paramSb.delete(paramSb.length()-1, paramSb.length());
			}
		}		
		
		// Copied into a final local so the anonymous thread can read it after this method returns.
		final String _paramStr = paramSb.toString();
		
		new Thread(){
			// This field shadows the method's local result inside run(), so every use of result
			// there, with or without this., refers to the thread's own object.
			JSONObject result = new JSONObject();
			public void run() {
				try {						
					// The returned object replaces the field, so on success the caller receives
					// exactly what HttpUtils.execute produced, and the null check below covers an
					// empty return.
					result = HttpUtils.execute(url, _paramStr, type);
					
					if(result == null){
						result = new JSONObject();
						result.put("code", "10000");
						result.put("message", "系统异常");
						moduleContext.error(null, result, true);	
					}else{
						// optInt gives 0 when "code" is absent or not numeric, which routes the
						// response to error.
						if(result.optInt("code", 0) == 200){
							moduleContext.success(result, true);							
						}else{
							moduleContext.error(null, result, true);						
						}
					}
				} catch (ConnectException e) {
					try {
						this.result.put("code", "10003");
						this.result.put("message", "网络异常");
						moduleContext.error(null, result, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					try {
						this.result.put("code", "404");
						this.result.put("message", "无效URL");
						moduleContext.error(null, result, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}catch (Exception e) {
					try {
						this.result.put("code", "10000");
						this.result.put("message", "系统异常");
						moduleContext.error(null, result, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
			};
		}.start();		
	}
	
	/**
	 * Builds the shared client from STS credentials passed by the caller. The three values are
	 * checked in order, accessKeyId, accessKeySecret, then securityToken, and only the first
	 * missing one is reported, as 10001, 10002 or 10003.
	 */
	public void jsmethod_initConfig(final UZModuleContext moduleContext) throws Exception{
		String _endpoint = moduleContext.optString("endpoint", "");
		if(!"".equals(_endpoint)){
			endpoint = _endpoint;
		}
		String accessKeyId = moduleContext.optString("accessKeyId", "");
		String accessKeySecret = moduleContext.optString("accessKeySecret", "");
		String securityToken = moduleContext.optString("securityToken", "");
		
		JSONObject result = new JSONObject();
		// 验证必传参数
		if("".equals(accessKeyId)){
			result.put("code", "10001");
			result.put("message", "accessKeyId参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		if("".equals(accessKeySecret)){
			result.put("code", "10002");
			result.put("message", "accessKeySecret参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		if("".equals(securityToken)){
			result.put("code", "10003");
			result.put("message", "securityToken参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		
		// The STS provider holds the temporary key pair and token that the client uses when it
		// signs later requests.
		OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
		ClientConfiguration conf = new ClientConfiguration(); 
		// Both timeouts are 30 * 1000 = 30000 milliseconds; at most five requests run at once, and
		// a failed request is retried up to two times.
		conf.setConnectionTimeout(30 * 1000);
		conf.setSocketTimeout(30 * 1000);
		conf.setMaxConcurrentRequest(5); 
		conf.setMaxErrorRetry(2); 

		// Replaces any earlier client, so the credentials from the latest successful call apply to
		// every later operation.
		client = new OSSClient(getContext(), endpoint, credentialProvider, conf); 
		
		if(client != null){
			result.put("code", "200");
			result.put("message", "初始化成功");
			moduleContext.success(result, true);
		}else{
			result.put("code", "10000");
			result.put("message", "初始化失败");
			moduleContext.error(null, result, true);
		}
	}
	
	/**
	 * Fetches credentials from url the same way as jsmethod_getStsToken, then builds the shared
	 * client from the "data" object of a 200 response. Only the url and type checks happen
	 * synchronously. The request, the credential checks and the client construction all run on the
	 * new thread, and the caller is answered from there.
	 */
	public void jsmethod_init(final UZModuleContext moduleContext) throws Exception{
		String url = moduleContext.optString("url", "");
		String type = moduleContext.optString("type", "GET");
		JSONObject data = moduleContext.optJSONObject("data");
		StringBuffer paramSb = new StringBuffer();
		JSONObject result = new JSONObject();
		
		String _endpoint = moduleContext.optString("endpoint", "");
		if(!"".equals(_endpoint)){
			endpoint = _endpoint;
		}
		
		// 验证必传参数
		if("".equals(url)){
			result.put("code", "10001");
			result.put("message", "url参数异常");
			moduleContext.error(null, result, true);
			return;
		}
						
		// 验证请求类型
		if (!"GET".equalsIgnoreCase(type)) {
			if (!"POST".equalsIgnoreCase(type)) {
				result.put("code", "10002");
				result.put("message", "type参数异常");
				moduleContext.error(null, result, true);
				return;
			}
						
			// Same body building as in jsmethod_getStsToken: POST sends pairs from "data" joined
			// by '&', and GET sends an empty string.
			Iterator<String> iterator = (data != null ? data : new JSONObject()).keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = data.getString(key);
				paramSb.append(key + "=" + value + "&");
			}
						
			if (paramSb.length() > 0) {
				paramSb = paramSb.delete(paramSb.length()-1, paramSb.length());
			}
		}		
		
		final String _paramStr = paramSb.toString();
		// The context is captured here, before the thread starts, so run() can pass it to the
		// OSSClient constructor.
		final UZAppActivity activity = this.getContext();
		
		new Thread(){
			JSONObject result = new JSONObject();
			public void run() {
				try {						
					result = HttpUtils.execute(url, _paramStr, type);
					
					if(result == null){
						result = new JSONObject();
						result.put("code", "10000");
						result.put("message", "系统异常");
						moduleContext.error(null, result, true);	
					}else{
						if(result.optInt("code", 0) == 200){
							// The credentials must sit under "data" in the response. A 200
							// response without that object is sent to error as 10004, in the
							// received object with its "code" and "message" overwritten.
							JSONObject data = result.optJSONObject("data");	
							if(data == null){
								result.put("code", "10004");
								result.put("message", "网络数据有误");
								moduleContext.error(null, result, true);								
							}else{
								String accessKeyId = data.optString("accessKeyId", "");
								String accessKeySecret = data.optString("accessKeySecret", "");
								String securityToken = data.optString("securityToken", "");
								// A fresh object is used from here, so the credentials read from
								// the response are not passed back to the caller in either answer.
								result = new JSONObject();
								// All three values must be non-empty; any one missing gives 10004,
								// whereas jsmethod_initConfig reports each with its own code.
								if("".equals(accessKeyId) || "".equals(accessKeySecret) || "".equals(securityToken)){
									result.put("code", "10004");
									result.put("message", "网络数据有误");
									moduleContext.error(null, result, true);
								}else{
									OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
									ClientConfiguration conf = new ClientConfiguration(); 
									conf.setConnectionTimeout(30 * 1000);
									conf.setSocketTimeout(30 * 1000);
									conf.setMaxConcurrentRequest(5); 
									conf.setMaxErrorRetry(2);

									// The shared client is assigned on this worker thread, so it
									// is ready only once this call has answered with success.
									client = new OSSClient(activity, endpoint, credentialProvider, conf);
									
									if(client != null){										
										result.put("code", "200");
										result.put("message", "初始化成功");
										moduleContext.success(result, true);
									}else{										
										result.put("code", "10005");
										result.put("message", "初始化失败");
										moduleContext.error(null, result, true);
									}
								}
							}							
						}else{
							// A non-200 response is passed to error unchanged, keeping the
							// server's own code and message.
							moduleContext.error(null, result, true);						
						}
					}
				} catch (ConnectException e) {
					try {
						this.result.put("code", "10003");
						this.result.put("message", "网络异常");
						moduleContext.error(null, result, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					try {
						this.result.put("code", "404");
						this.result.put("message", "无效URL");
						moduleContext.error(null, result, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}catch (Exception e) {
					try {
						this.result.put("code", "10000");
						this.result.put("message", "系统异常");
						moduleContext.error(null, result, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
			};
		}.start();		
	}
	
	/**
	 * Uploads a local file to bucketName/objectKey. Type 0 blocks on client.putObject and answers
	 * directly, type 1 hands the request to client.asyncPutObject and answers from its callback,
	 * and any other type is rejected with 10004. Both upload paths return a url composed from the
	 * current endpoint and the request id.
	 */
	public void jsmethod_upload(final UZModuleContext moduleContext) throws Exception{
		String bucketName = moduleContext.optString("bucketName", "");
		String objectKey = moduleContext.optString("objectKey", "");		
		String file = moduleContext.optString("file", "");
		int type = moduleContext.optInt("type", 0);
		
		JSONObject result = new JSONObject();
		if("".equals(bucketName)){
			result.put("code", "10001");
			result.put("message", "bucketName参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		if("".equals(objectKey)){
			result.put("code", "10002");
			result.put("message", "objectKey参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		if("".equals(file)){
			result.put("code", "10003");
			result.put("message", "file参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		
		// makeRealPath turns the script-side path into a local file path; a null or empty result
		// is reported with the same 10003 as an empty argument.
		String fileRealPath = this.makeRealPath(file);
		if(fileRealPath == null || "".equals(fileRealPath)){
			result.put("code", "10003");
			result.put("message", "file参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		
		final String fileUrl = endpoint + "/" + bucketName + "/" + objectKey;
		
		PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, fileRealPath);
				
		if(type == 0){		
			try {				
				// Runs on the thread that invoked the method and returns only after the whole file
				// has been sent.
				PutObjectResult putResult = client.putObject(put);
				
				result.put("code", "200");
				result.put("message", "同步上传成功");
				result.put("url", fileUrl);
				result.put("requestId", putResult.getRequestId());
				moduleContext.success(result, true);
			} catch (ClientException e) {
				e.printStackTrace();
				
				result.put("code", "10000");
				result.put("message", "系统异常");
				moduleContext.error(null, result, true);
			} catch (ServiceException e) {							
				result.put("code", e.getErrorCode());
				result.put("message", e.getRawMessage());
				moduleContext.error(null, result, true);
			}
		}else if(type == 1){
			// Progress is only written to the log under the tag "PutObject"; the caller hears
			// nothing until completion.
			put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
				@Override
				public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
					Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
				}
			});
			client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>(){
				// Each call creates its own callback object with its own result, so separate
				// uploads do not share a response object.
				JSONObject result = new JSONObject();
				
				@Override
				public void onSuccess(PutObjectRequest request, PutObjectResult putResult) {
					// 请求成功
					try {
						this.result.put("code", "200");
						this.result.put("message", "异步上传成功");
						this.result.put("url", fileUrl);
						this.result.put("requestId", putResult.getRequestId());
						moduleContext.success(this.result, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
								
				@Override
				public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
					try {
						// 请求异常
						if (clientExcepion != null) {
							// 本地异常如网络异常等
							this.result.put("code", "10000");
							this.result.put("message", "系统异常");
							moduleContext.error(null, this.result, true);
						}
						if (serviceException != null) {
							// 服务异常
							this.result.put("code", serviceException.getErrorCode());
							this.result.put("message", serviceException.getRawMessage());
							moduleContext.error(null, this.result, true);
						}
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
			});
		}else{
			result.put("code", "10004");
			result.put("message", "type参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		
	}	
	
	/**
	 * Uploads a file in parts through client.asyncResumableUpload, keeping progress records in an
	 * oss_record directory on external storage so the SDK can continue an interrupted upload of
	 * the same file and key. Validation matches jsmethod_upload, but there is no type argument:
	 * the upload is always asynchronous and is answered from the callback with the composed url
	 * and request id.
	 */
	public void jsmethod_resumableUpload(final UZModuleContext moduleContext) throws Exception{
		String bucketName = moduleContext.optString("bucketName", "");
		String objectKey = moduleContext.optString("objectKey", "");		
		String file = moduleContext.optString("file", "");
		
		JSONObject result = new JSONObject();
		if("".equals(bucketName)){
			result.put("code", "10001");
			result.put("message", "bucketName参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		if("".equals(objectKey)){
			result.put("code", "10002");
			result.put("message", "objectKey参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		if("".equals(file)){
			result.put("code", "10003");
			result.put("message", "file参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		
		String fileRealPath = this.makeRealPath(file);
		if(fileRealPath == null || "".equals(fileRealPath)){
			result.put("code", "10003");
			result.put("message", "file参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		
		final String fileUrl = endpoint + "/" + bucketName + "/" + objectKey;
		
		// Resolves to the external storage root plus "/oss_record/", e.g.
		// "/storage/emulated/0/oss_record/" when the root is "/storage/emulated/0".
		String recordDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/oss_record/";
		File recordDir = new File(recordDirectory);
		
		// 要保证目录存在，如果不存在则主动创建
		if (!recordDir.exists()) {
			recordDir.mkdirs();
		}
		
		ResumableUploadRequest request = new ResumableUploadRequest(bucketName, objectKey, fileRealPath, recordDirectory);
		
		// 可选设置进度回调。
		request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
			@Override
			public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
				Log.d("resumableUpload", "currentSize: " + currentSize + " totalSize: " + totalSize);
			}
		});
		
		// Returns at once; success or failure reaches the caller only through the callback below,
		// with codes matching the type 1 path of jsmethod_upload.
		client.asyncResumableUpload(request, 
			new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
				JSONObject result = new JSONObject();
				@Override
				public void onSuccess(ResumableUploadRequest request, ResumableUploadResult resumableResult) {
					
					try {
						// 请求成功
						this.result.put("code", "200");
						this.result.put("message", "断点续传成功");
						this.result.put("url", fileUrl);
						this.result.put("requestId", resumableResult.getRequestId());
						moduleContext.success(this.result, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
	            }
				
	            @Override
	            public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
	            	try {
						// 请求异常
						if (clientExcepion != null) {
							// 本地异常如网络异常等
							this.result.put("code", "10000");
							this.result.put("message", "系统异常");
							moduleContext.error(null, this.result, true);
						}
						if (serviceException != null) {
							// 服务异常
							this.result.put("code", serviceException.getErrorCode());
							this.result.put("message", serviceException.getRawMessage());
							moduleContext.error(null, this.result, true);
						}
					} catch (JSONException je) {
						je.printStackTrace();
					}
	            }
	    });
	}
	
	/**
	 * Downloads bucketName/objectKey into the local file at path, resolved through makeRealPath.
	 * Type 0 fetches and copies on the calling thread, type 1 uses client.asyncGetObject and
	 * copies inside onSuccess, and other types give 10004. On success the resolved path is
	 * returned with the request id.
	 */
	public void jsmethod_download(final UZModuleContext moduleContext) throws Exception{
		String bucketName = moduleContext.optString("bucketName", "");
		String objectKey = moduleContext.optString("objectKey", "");		
		String path = moduleContext.optString("path", "");
		int type = moduleContext.optInt("type", 0);
		
		JSONObject result = new JSONObject();
		if("".equals(bucketName)){
			result.put("code", "10001");
			result.put("message", "bucketName参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		if("".equals(objectKey)){
			result.put("code", "10002");
			result.put("message", "objectKey参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		if("".equals(path)){
			result.put("code", "10003");
			result.put("message", "path参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		
		final String fileRealPath = this.makeRealPath(path);
		if(fileRealPath == null || "".equals(fileRealPath)){
			result.put("code", "10003");
			result.put("message", "path参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		
		GetObjectRequest get = new GetObjectRequest(bucketName, objectKey);
				
		if(type == 0){		
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {				
				GetObjectResult getResult = client.getObject(get);
				
				inputStream = getResult.getObjectContent();
				// FileOutputStream creates the file or truncates an existing one; a missing parent
				// directory makes it throw FileNotFoundException, which is an IOException and is
				// reported as 10000 below.
				outputStream = new FileOutputStream(fileRealPath);
				
				byte[] buffer = new byte[2048];
				int len;
				// The object content is streamed in 2048-byte chunks and flushed after each write.
				// Both streams are closed in the finally block, also when an exception occurs.
				while((len = inputStream.read(buffer)) != -1){
					outputStream.write(buffer, 0, len);
					outputStream.flush();
				}
				
				result.put("code", "200");
				result.put("message", "同步下载成功");
				result.put("path", fileRealPath);
				result.put("requestId", getResult.getRequestId());
				moduleContext.success(result, true);
			} catch (ClientException e) {
				result.put("code", "10000");
				result.put("message", "系统异常");
				moduleContext.error(null, result, true);
			} catch (ServiceException e) {							
				result.put("code", e.getErrorCode());
				result.put("message", e.getRawMessage());
				moduleContext.error(null, result, true);
			} catch (IOException e) {							
				result.put("code", "10000");
				result.put("message", "系统异常");
				moduleContext.error(null, result, true);
			} finally {
				if(inputStream != null){
					inputStream.close();
				}
				if(outputStream != null){
					outputStream.close();
				}
			}
		}else if(type == 1){
			// fileRealPath is final so this callback can still write to it after the method has
			// returned.
			client.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
							
				@Override
				public void onSuccess(GetObjectRequest request, GetObjectResult getResult) {
					JSONObject result = new JSONObject();
					// The content stream is taken before the try, so the finally block closes it
					// even when opening the output file fails.
					InputStream inputStream = getResult.getObjectContent();
					OutputStream outputStream = null;
					try {
						outputStream = new FileOutputStream(fileRealPath);
						
						byte[] buffer = new byte[2048];
						int len;
						while((len = inputStream.read(buffer)) != -1){
							outputStream.write(buffer, 0, len);
							outputStream.flush();
						}
						
						result.put("code", "200");
						result.put("message", "异步下载成功");
						result.put("path", fileRealPath);
						result.put("requestId", getResult.getRequestId());
						moduleContext.success(result, true);
					} catch (Exception e) {
						try {
							result.put("code", "10000");
							result.put("message", "系统异常");
							moduleContext.error(null, result, true);
						} catch (Exception je) {
							je.printStackTrace();
						}
					}finally{
						if(inputStream != null){
							try {
								inputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if(outputStream != null){
							try {
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					
				}
				
				@Override
				public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
					//请求异常
					JSONObject result = new JSONObject();
					try {
						if(clientExcepion != null) {
							// 本地异常如网络异常等
							result.put("code", "10000");
							result.put("message", "系统异常");
							moduleContext.error(null, result, true);
						}
						if(serviceException != null){
							// 服务异常
							result.put("code", serviceException.getErrorCode());
							result.put("message", serviceException.getRawMessage());
							moduleContext.error(null, result, true);
						}
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
			});
		}else{
			result.put("code", "10004");
			result.put("message", "type参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		
	}	
	
	/**
	 * Deletes bucketName/objectKey through client.asyncDeleteObject and answers only from the
	 * callback: 200 with the request id on success, 10000 for a local failure, or the server's
	 * code and message for a service failure. There is no synchronous mode.
	 */
	public void jsmethod_deleteObject(final UZModuleContext moduleContext) throws Exception{
		String bucketName = moduleContext.optString("bucketName", "");
		String objectKey = moduleContext.optString("objectKey", "");
		
		JSONObject result = new JSONObject();
		if("".equals(bucketName)){
			result.put("code", "10001");
			result.put("message", "bucketName参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		if("".equals(objectKey)){
			result.put("code", "10002");
			result.put("message", "objectKey参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		
		DeleteObjectRequest delete = new DeleteObjectRequest(bucketName, objectKey);
		
		client.asyncDeleteObject(delete, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
			
			JSONObject result = new JSONObject();
			@Override
			public void onSuccess(DeleteObjectRequest request, DeleteObjectResult deleteResult) {
				// 异步删除成功
				try {
					this.result.put("code", "200");
					this.result.put("message", "删除成功");
					this.result.put("requestId", deleteResult.getRequestId());
					moduleContext.success(this.result, true);
				} catch (Exception je) {
					je.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(DeleteObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				//请求异常
				try {
					if(clientExcepion != null) {
						// 本地异常如网络异常等
						this.result.put("code", "10000");
						this.result.put("message", "系统异常");
						moduleContext.error(null, this.result, true);
					}
					if(serviceException != null){
						// 服务异常
						this.result.put("code", serviceException.getErrorCode());
						this.result.put("message", serviceException.getRawMessage());
						moduleContext.error(null, this.result, true);
					}
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
		});
		
	}	
	
	/**
	 * Builds an access URL for bucketName/objectKey: type 0 gives the plain URL of an object
	 * readable by anyone, type 1 a signed URL valid for interval seconds, by default 30 * 60 =
	 * 1800 seconds, and other types are rejected with 10003.
	 */
	public void jsmethod_signAccessObjectURL(final UZModuleContext moduleContext) throws Exception{
		String bucketName = moduleContext.optString("bucketName", "");
		String objectKey = moduleContext.optString("objectKey", "");
		int type = moduleContext.optInt("type", 0);
		int interval = moduleContext.optInt("interval", 30 * 60);
		
		JSONObject result = new JSONObject();
		if("".equals(bucketName)){
			result.put("code", "10001");
			result.put("message", "bucketName参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		if("".equals(objectKey)){
			result.put("code", "10002");
			result.put("message", "objectKey参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		
		String url = "";
		
		if(type == 0){
			// 表示这是一个公共读权限的object
			url = client.presignPublicObjectURL(bucketName, objectKey);
		}else if(type == 1){
			// 生成的url在interval秒内有效
			url = client.presignConstrainedObjectURL(bucketName, objectKey, interval);
		}else{
			result.put("code", "10003");
			result.put("message", "type参数异常");
			moduleContext.error(null, result, true);
			return;
		}
		
		// Both accepted types reach here with the URL from the client, which is returned under
		// "url".
		result.put("code", "200");
		result.put("message", "获取成功");
		result.put("url", url);
		moduleContext.success(result, true);
	}	
}
