package com.velvalia.hcicloudui.recorder;

import android.content.Context;

import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrInitParam;

/**
 * ASR录音参数类
 *
 */
public class JTAsrRecogParams {
	
	private String dataPath = null;
	private String capKey = null;
	
	/**
	 * @see FILE_FLAG_ANDROID_SO
	 * @see FILE_FLAG_NONE
	 */
	private String fileFlag = FILE_FLAG_ANDROID_SO;
	
	public static final String FILE_FLAG_ANDROID_SO = "android_so";
	public static final String FILE_FLAG_NONE = "none";
	
	public String getDataPath() {
		return dataPath;
	}

	/**
	 * 设置 dataPath 参数, 为空时使用默认路径
	 */
	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	public String getCapKey() {
		return capKey;
	}
	
	/**
	 * 设置初始化参数 CapKey
	 */
	public void setCapKey(String capKey) {
		this.capKey = capKey;
	}

	/**
	 * 获取配置文件标志
	 */
	public String getFileFlag() {
		return fileFlag;
	}

	/**
	 * 设置配置文件标志，取值 android_so 或 none
	 */
	public void setFileFlag(String fileFlag) {
		this.fileFlag = fileFlag;
	}

	final void ensureDataPath(Context context) {
		if (context == null) {
			throw new NullPointerException("context is null");
		}
		
		// Only fills the path when none was set; a value set by the caller always wins.
		if (getDataPath() == null) {
			String filePath = context.getFilesDir().getAbsolutePath();
			// Only the last path segment "files" is swapped, so "/data/data/pkg/files" becomes
			// "/data/data/pkg/lib" even where the package name holds "files".
			String dataPath = filePath.replaceFirst("files$", "lib");
			setDataPath(dataPath);
		}
	}
	
	final String buildInitParam() {
		AsrInitParam iParam = new AsrInitParam();
		// A null capKey or dataPath is passed to addParam as is.
		iParam.addParam("initCapKeys", getCapKey());
		iParam.addParam("dataPath", getDataPath());
		iParam.addParam("fileFlag", getFileFlag());
		
		return iParam.getStringConfig();
	}

	// ///////////////////////////////////////////////////////////////////////
	// //////////////////////////录音配置参数
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * 音频格式
	 * 
	 * @see AUDIO_FORMAT_PCM_8K8BIT
	 * @see AUDIO_FORMAT_PCM_8K16BIT
	 * @see AUDIO_FORMAT_PCM_16K8BIT
	 * @see AUDIO_FORMAT_PCM_16K16BIT
	 */
	private String audioFormat = AUDIO_FORMAT_PCM_16K16BIT;

	/**
	 * 编码类型
	 * 
	 * @see ENCODE_NONE
	 * @see ENCODE_SPEEX
	 * @see ENCODE_ALAW
	 * @see ENCODE_ULAW
	 * @see ENCODE_OPUS
	 */
	private String encode = ENCODE_OPUS;
	
	/**
	 * 压缩等级
	 */
	private String encodeLevel = "7";

	/**
	 * 文法编译类型
	 * 
	 * @see GRAMMAR_TYPE_JSGF
	 * @see GRAMMAR_TYPE_WORD_LIST
	 * @see GRAMMAR_TYPE_ID
	 */
	private String grammarType = null;

	/**
	 * 语法 ID, 仅在 grammarType="id" 时使用
	 */
	private String grammarId = null;

	/**
	 * 语法库
	 */
	private String domain = null;

	/**
	 * 录音最大时间,单位: 秒
	 */
	private String maxSeconds = null;

	/**
	 * 头部静音阈值 (EPD)
	 */
	private String vadHead = null;

	/**
	 * 尾部静音阈值 (EPD)
	 */
	private String vadTail = null;

	/**
	 * 语音传送模式 realtime = yes, 边录边传； realtime = no, 录音完成后发送。
	 */
	private String realtime = "yes";

	/**
	 * 是否添加标点. addPunc=yes 或 addPunc=no
	 */
	private String addPunc = null;

	/**
	 * 识别候选数
	 */
	private String candNum = null;

	/**
	 * yes, 语音文件识别 no, 音流识别
	 */
	private String isFile = null;

	// ////////////////////////////////////////////////////////
	// ///////////////////////定义录音音频格式
	// //////////////////////////////////////////////////////
	/**
	 * 8KHz 16 bit PCM
	 */
	public static final String AUDIO_FORMAT_PCM_8K16BIT = "pcm8k16bit";

	/**
	 * 16KHz 16 bit PCM
	 */
	public static final String AUDIO_FORMAT_PCM_16K16BIT = "pcm16k16bit";

	/**
	 * 8KHz 8 bit PCM
	 */
	public static final String AUDIO_FORMAT_PCM_8K8BIT = "pcm8k8bit";

	/**
	 * 16KHz 8 bit PCM
	 */
	public static final String AUDIO_FORMAT_PCM16K8BIT = "pcm16k8bit";

	/**
	 * 未压缩音频
	 */
	public static final String ENCODE_NONE = "none";

	/**
	 * speex 压缩
	 */
	public static final String ENCODE_SPEEX = "speex";

	/**
	 * G711 u-law
	 */
	public static final String ENCODE_ULAW = "ulaw";

	/**
	 * G711 a-law
	 */
	public static final String ENCODE_ALAW = "alaw";

	/**
	 * opus 压缩
	 */
	public static final String ENCODE_OPUS = "opus";

	/**
	 * Only this grammar type makes buildRecogConfig add grammarId.
	 */
	public static final String GRAMMAR_TYPE_ID = "id";

	/**
	 * 文字列表
	 */
	public static final String GRAMMAR_TYPE_WORD_LIST = "wordlist";

	/**
	 * JSGF语法
	 */
	public static final String GRAMMAR_TYPE_JSGF = "jsgf";

	/**
	 * @return 音频格式
	 */
	public String getAudioFormat() {
		return audioFormat;
	}

	/**
	 * 设置音频格式
	 */
	public void setAudioFormat(String audioFormat) {
		this.audioFormat = audioFormat;
	}

	/**
	 * @return 编码类型
	 */
	public String getEncode() {
		return encode;
	}

	/**
	 * 设置编码类型
	 */
	public void setEncode(String encode) {
		this.encode = encode;
	}
	
	public String getEncodeLevel() {
		return encodeLevel;
	}

	public void setEncodeLevel(String encodeLevel) {
		this.encodeLevel = encodeLevel;
	}

	/**
	 * @return 文法编译类型
	 */
	public String getGrammarType() {
		return grammarType;
	}

	/**
	 * 设置文法编译类型
	 */
	public void setGrammarType(String grammarType) {
		this.grammarType = grammarType;
	}

	/**
	 * @return 文法ID
	 */
	public String getGrammarId() {
		return grammarId;
	}

	/**
	 * 设置文法ID
	 */
	public void setGrammarId(String grammarId) {
		this.grammarId = grammarId;
	}

	/**
	 * @return 语法库
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * 设置语法库
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * @return 录音最大时间
	 */
	public String getMaxSeconds() {
		return maxSeconds;
	}

	/**
	 * 设置录音最大时间
	 */
	public void setMaxSeconds(String maxSeconds) {
		this.maxSeconds = maxSeconds;
	}

	/**
	 * @return 头部静音阈值 (EPD)
	 */
	public String getVadHead() {
		return vadHead;
	}

	/**
	 * 设置头部静音阈值 (EPD)
	 */
	public void setVadHead(String vadHead) {
		this.vadHead = vadHead;
	}

	/**
	 * @return 尾部静音阈值 (EPD)
	 */
	public String getVadTail() {
		return vadTail;
	}

	/**
	 * 设置尾部静音阈值 (EPD)
	 */
	public void setVadTail(String vadTail) {
		this.vadTail = vadTail;
	}

	/**
	 * @return 语音传送模式
	 */
	public String getRealtime() {
		return realtime;
	}

	/**
	 * 设置语音传送模式
	 */
	public void setRealtime(String realtime) {
		this.realtime = realtime;
	}

	/**
	 * @return 是否添加标点
	 */
	public String getAddPunc() {
		return addPunc;
	}

	/**
	 * 设置是否添加标点
	 */
	public void setAddPunc(String addPunc) {
		this.addPunc = addPunc;
	}

	/**
	 * @return 识别候选数
	 */
	public String getCandNum() {
		return candNum;
	}

	/**
	 * 设置识别候选数
	 */
	public void setCandNum(String candNum) {
		this.candNum = candNum;
	}

	/**
	 * @return yes, 语音文件识别 or no, 音流识别
	 */
	public String getIsFile() {
		return isFile;
	}

	/**
	 * 设置是否为语音文件识别
	 */
	public void setIsFile(String isFile) {
		this.isFile = isFile;
	}

	/**
	 * audioFormat, encode, enclevel and realtime are always added. Every other key is added only
	 * when its value is non-null.
	 */
	final String buildRecogConfig() {
		AsrConfig rcParam = new AsrConfig();

		// 设置 CapKey
		if (getCapKey() != null) {
			rcParam.addParam("capKey", getCapKey());
		}

		rcParam.addParam("audioFormat", getAudioFormat());
		rcParam.addParam("encode", getEncode());
		rcParam.addParam("enclevel", getEncodeLevel());
		rcParam.addParam("realtime", getRealtime());
		if (getGrammarType() != null) {
			rcParam.addParam("grammarType",
					getGrammarType());
			// grammarId is added even when it is null, as long as the type is "id".
			if (GRAMMAR_TYPE_ID.equals(getGrammarType())) {
				rcParam.addParam("grammarId",
						getGrammarId());
			}
		}
		if (getDomain() != null) {
			rcParam.addParam("domain", getDomain());
		}
		if (getMaxSeconds() != null) {
			rcParam.addParam("maxSeconds", getMaxSeconds());
		}
		if (getVadHead() != null) {
			rcParam.addParam("vadHead", getVadHead());
		}

		if (getVadTail() != null) {
			rcParam.addParam("vadTail", getVadTail());
		}

		if (getAddPunc() != null) {
			rcParam.addParam("addPunc", getAddPunc());
		}

		if (getCandNum() != null) {
			rcParam.addParam("candNum", getCandNum());
		}

		if (getIsFile() != null) {
			rcParam.addParam("isFile", getIsFile());
		}

		return rcParam.getStringConfig();
	}

	/**
	 * 文法数据
	 */
	private String grammarData = null;

	/**
	 * Package-private; read by JTAsrRecorderDialog.setParams and passed to setGrammar.
	 */
	final String getGrammarData() {
		return grammarData;
	}
	/**
	 * 设置文法数据
	 * @param grammarData
	 */
	public void setGrammarData(String grammarData) {
		this.grammarData = grammarData;
	}

}
