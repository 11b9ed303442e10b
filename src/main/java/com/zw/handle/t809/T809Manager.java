/*
 * Keeps an in-memory registry of T809 upstream platforms and routes messages over their links.
 * Each platform's settings come from the DAO at startup or are added later. They are indexed under
 * "ip_centerId" keys, one for the main address and one for each '#'-separated branch address, all
 * pointing to a platform id in platFormMap, which holds the parameters together with the main-link
 * client and the branch channel. init builds these maps, starts the inbound Netty server when
 * enabled, loads which terminal identifiers subscribe to which platform setting ids, and dials
 * main links. Outbound traffic goes through the sendTo methods, while closeMain, closeBranch and
 * the update methods change link state and persist it.
 */
package com.zw.handle.t809;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.common.ApplicationEntity;
import com.zw.component.F3ExecutorPoolCom;
import com.zw.component.RedisCacheUtil;
import com.zw.component.RedisHelper;
import com.zw.component.VideoConfig;
import com.zw.dao.T809SettingDao;
import com.zw.domain.msg.t809.T809Message;
import com.zw.domain.msg.t809.T809MsgHead;
import com.zw.domain.msg.t809.T809PlatForm;
import com.zw.domain.msg.t809.T809PlatformParam;
import com.zw.domain.msg.t809.T809ThirdPlatFormSubscribe;
import com.zw.domain.msg.t809.body.BranchClose;
import com.zw.domain.msg.t809.body.MainVehicleInfo;
import com.zw.handle.DeviceManager;
import com.zw.handle.Manager;
import com.zw.handle.RegisterManager;
import com.zw.handle.WebClientManager;
import com.zw.protocol.server.TCPClientExecutor;
import com.zw.protocol.server.TCPServerExecutor;
import com.zw.protocol.t809.coder.factory.T809ClientHandler;
import com.zw.protocol.t809.coder.factory.T809DataDecoder;
import com.zw.protocol.t809.coder.factory.T809DataEncoder;
import com.zw.protocol.t809.coder.factory.T809ServerHandler;
import com.zw.protocol.util.EmailUtil;
import com.zw.protocol.util.MsgUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * T809 消息管理
 */
@Component
public class T809Manager extends Manager {
    private final static Logger log = LoggerFactory.getLogger(T809Manager.class);

    // 平台对应关系
    private Map<String, T809PlatForm> platFormMap;// 平台id，对应到服务端参数与链接通道。不会轻易变化

    /**
     * Filled by setPlatChannel with the remote address string; read by getCenterIdByChannel and
     * getPlatChannel; cleared per entry by removeChannel.
     */
    private Map<String, String> channelToPlatFormMap;// 通道远程地址对应到平台id

    /**
     * Keys are built as ip + "_" + centerId, so the same ip under two GNSS center ids maps to two
     * platforms.
     */
    private Map<String, String> addressMap;// 主链路ip对应平台id。不会轻易变化
    
    /**
     * Keys follow mobile + "_" + msgSn; for example mobile "m" with msgSn 12 gives "m_12".
     */
    private Map<String, String> checkVideoFileMap;//视频校时文件，<mobile_msgSn,filePath>
    
    /**
     * Filled from each '#'-separated entry of a platform's ipBranch, using the same "_centerId"
     * suffix as addressMap.
     */
    private Map<String, String> branchIPMap;// 从链路ip对应平台id，不会轻易变化

    @Autowired
    private EmailUtil emailUtil;

    /**
     * The host and port also go to every outbound client handler through the ApplicationEntity
     * built in startT809Client.
     */
    @Value("${t809.host}")
    public String t809ServerHost;

    @Value("${t809.port}")
    public Integer t809ServerPort;

    /**
     * When false, init still creates the empty maps but starts no server, loads no platforms and
     * dials no clients.
     */
    @Value("${t809.enable}")
    public boolean t809ServerEnable;

    /**
     * Each value is a concurrent key set, so adding to or removing from a device's subscriptions
     * needs no lock on the outer map.
     */
    private Map<String, Set<String>> subscribeMap; // 终端标识对应订阅的平台设置id集合

    @Autowired
    private RedisCacheUtil redisCacheUtil;
    @Autowired
    private MsgUtil msgUtil;
    @Autowired
    private RegisterManager registerManager;
    @Autowired
    private WebClientManager webClientManager;
    @Autowired
    private ExchangeManager exchangeManager;
    @Autowired
    private DeviceManager deviceManager;
    @Autowired
    private F3ExecutorPoolCom f3ExecutorPoolCom;
    @Autowired
    private T809SettingDao t809SettingDao;
    /**
     * Created only in init and only when t809ServerEnable is true; otherwise it stays null.
     */
    private TCPServerExecutor tcpServerExecutor;

    @Autowired
    private ReUpGpsInfoManager reUpGpsInfoManager;
    @Autowired
    private T809MsgUpManager t809MsgUpManager;
    @Autowired
    private VideoConfig videoConfig;
    
    @Autowired
    private RedisHelper redisHelper;
    
    
    @Override
    public void cacheUselessClear() {

    }
    
    /**
     * 获取809统计信息
     * @return
     */
    public JSONObject getT809DataCount(){
    	// Counts over every registered platform in one pass. platCount is the map size, startCount
    	// counts mainClient flag 1, abnormalCount counts mainStatus 0 and bAbnormalCount counts
    	// branchStatus 1. Example: three platforms with mainClient 1,1,0 and mainStatus 0,1,1 give
    	// startCount 2 and abnormalCount 1.
    	JSONObject jsonObject=new JSONObject();
    	jsonObject.put("platCount", platFormMap.size());
    	
    	Integer startCount=0;
    	Integer abnormalCount=0;
    	Integer bAbnormalCount=0;
    	for(T809PlatForm t809PlatForm:platFormMap.values()) {
    		if(t809PlatForm.getPlatformParam().getMainClient()==1) {
    			startCount++;
    		}    		
    		if(t809PlatForm.getPlatformParam().getMainStatus()==0) {//主链路
    			abnormalCount++;
    		}    		
    		if(t809PlatForm.getPlatformParam().getBranchStatus()==1) {//从链路
    			bAbnormalCount++;
    		}    		
    	}
    	jsonObject.put("startCount", startCount);
    	jsonObject.put("abnormalCount", abnormalCount);
    	jsonObject.put("bAbnormalCount", bAbnormalCount);
    	
    	return jsonObject;
    }
    
	public void putCheckVideoFile(String mobile, Integer msgSn, String filePath) {
		checkVideoFileMap.put(mobile+"_"+msgSn, filePath);
	}
	
	public String getCheckVideoFileTimeByMobileAndMsgSn(String mobile,Integer msgSn) {
		// A missing key yields an empty string rather than null, so callers can test for emptiness
		// without a null check.
		if(checkVideoFileMap.containsKey(mobile+"_"+msgSn)) {
			return checkVideoFileMap.get(mobile+"_"+msgSn);
		}
		return "";
	}
	
	public void removeCheckVideoFileTimeByMobileAndMsgSn(String mobile,Integer msgSn) {
		if(checkVideoFileMap.containsKey(mobile+"_"+msgSn)) {
			checkVideoFileMap.remove(mobile+"_"+msgSn);
		}
	}
	
	/**
	 * @param serverIp 从链路ip
	 * @param centerId
	 * @return
	 */
	public T809PlatformParam getPlatformParamByBranchIp(String serverIp,Integer centerId) {
		// Resolves the branch key to a platform id first. When no branch mapping exists, that step
		// yields an empty id, and the platFormMap check then returns null.
		String platId=getPlatIdByBranchAddress(serverIp,centerId);
		if (!platFormMap.containsKey(platId)) {
            return null;
        }
		return platFormMap.get(platId).getPlatformParam();
	}
	
	/**
	 * 通过从链路地址获取平台
	 * @param branchAddress
	 * @return
	 */
	public T809PlatForm getT809PlatFormByBranchIp(String branchAddress,Integer centerId) {
		String platId=getPlatIdByBranchAddress(branchAddress,centerId);
		if (!platFormMap.containsKey(platId)) {
            return null;
        }
		return platFormMap.get(platId);
	}
	
	/**
	 * 通过主链路地址获取平台
	 * @param mainAddress
	 * @return
	 */
	public T809PlatForm getT809PlatFormByMainIp(String mainAddress,Integer centerId) {
		// Two-step lookup: the "ip_centerId" key gives the platform id, which gives the platform.
		// A miss at either step returns null.
		String key=mainAddress+"_"+centerId;
		if (!addressMap.containsKey(key)) {
            return null;
        }
		
		String platId = addressMap.get(key);
        if (!platFormMap.containsKey(platId)) {
            return null;
        }
        return platFormMap.get(platId);
	}
	
	/**
	 * 通过从链路地址获取平台id
	 * @param serverIp
	 * @param centerId
	 * @return
	 */
	private String getPlatIdByBranchAddress(String serverIp, Integer centerId) {		
		// Collapses both "no mapping" and "mapped to an empty value" into an empty string.
		String platId="";
		String key=serverIp+"_"+centerId;
		if(branchIPMap.containsKey(key)) {
			platId=branchIPMap.get(key);
		}  
		if(StringUtils.isEmpty(platId)) return "";
		return platId; 
	}
	
	/**
	 * 通过主链路ip获取809协议参数
	 * @param serverIp
	 * @return
	 */
	public T809PlatformParam getPlatformParamByMainIp(String serverIp,Integer centerId) {
		String key=serverIp+"_"+centerId;
		if (!addressMap.containsKey(key)) {
            return null;
        }
		
		String platId = addressMap.get(key);
        if (!platFormMap.containsKey(platId)) {
            return null;
        }
        return platFormMap.get(platId).getPlatformParam();
	}
	
	/**
	 * 添加一个809的协议参数
	 * @param platformParam
	 */
	public void putT809PlatformParam(T809PlatformParam platformParam) {
		// Registers under the same key scheme as init, so platforms added at runtime are found by
		// the main-address and branch-address lookups just like loaded ones.
		addressMap.put(platformParam.getIp()+"_"+platformParam.getCenterId(),platformParam.getId());
		
		// Example: ipBranch "a#b" with centerId 7 yields branch keys "a_7" and "b_7". Empty
		// pieces, such as those from a leading '#', are skipped.
		String[] branchAddress=platformParam.getIpBranch().split("#");
		for(String b:branchAddress) {
			if(StringUtils.isNotEmpty(b)) {
				branchIPMap.put(b+"_"+platformParam.getCenterId(), platformParam.getId());
			}
		}
		
		// A fresh T809PlatForm replaces any entry with the same id. A main client or branch
		// channel held by the earlier object is then no longer reachable through the map.
		T809PlatForm t809PlatForm=new T809PlatForm();
        t809PlatForm.setPlatformParam(platformParam);
        platFormMap.put(platformParam.getId(),t809PlatForm);
	}
	
	/**
	 * 移除809协议参数
	 * @param serverIp
	 * @param centerId GNSS中心ID
	 */
	public void removeT809PlatformParam(String serverIp, Integer centerId) {
		// Only the main-address key and the platform entry are removed. Branch keys stay in
		// branchIPMap, and lookups through them then find no platform and return null.
		String key=serverIp+"_"+centerId;
		if (!addressMap.containsKey(key)) {
            return;
        }
		
		String platId = addressMap.get(key);
		addressMap.remove(key);		
		
        if (!platFormMap.containsKey(platId)) {
            return;
        }
        
        platFormMap.remove(platId);
	}
	
	/**
     * 检查809协议类型
     *
     * @param devId 终端标识
     *
     * @return 协议类型
     */
    public String t809CheckProtocolType(String devId) {
        // Builds a '_'-terminated list of protocol types from the platforms the device subscribes
        // to, counting only those that exist and have serverStatus 1. Example: active
        // subscriptions with types 1 and 3 give "1_3_" in set iteration order. An unknown device
        // gives "".
        if (subscribeMap == null) {
            return "";
        }

        if (!subscribeMap.containsKey(devId)) {
            return "";
        }
        
        StringBuilder stringBuilder = new StringBuilder("");
        Set<String> platFormIds = subscribeMap.get(devId);
        for (String id : platFormIds) {
            if (!platFormMap.containsKey(id)) {
                continue;
            }
            T809PlatformParam platformParam = platFormMap.get(id).getPlatformParam();
            // equals(1) rather than == keeps a null serverStatus from unboxing; such a platform is
            // simply skipped.
            if (!platformParam.getServerStatus().equals(1)) {
                continue;
            }
            stringBuilder.append(platformParam.getProtocolType()).append("_");
        }
        return stringBuilder.toString();
    }


	
	/**
	 * 根据从链路ip设置平台的从链路通道
	 * @param channel
	 */
	public void setBranchChannel(Channel channel,Integer centerId){
		// The branch key uses only the channel's IP plus centerId, so a reconnect from a new
		// source port still finds the same platform.
		String address=MsgUtil.getIpByChannel(channel);
		String platId=getPlatIdByBranchAddress(address,centerId);		
		if (!platFormMap.containsKey(platId)) {
            return;
        }
		
		T809PlatForm t809PlatForm=platFormMap.get(platId);
        if(t809PlatForm!=null) {
        	t809PlatForm.setBranchChannel(channel);           	
        }
        
	}


    
    /**
     * @throws Exception 
     * 初始化方法
     */
    @Autowired
    private void init() throws Exception {
        // The maps are created before the enable check so that every lookup method works,
        // returning misses, even when the server is disabled.
        platFormMap = new ConcurrentHashMap<>();
        addressMap = new ConcurrentHashMap<>();
        branchIPMap = new ConcurrentHashMap<>();
		checkVideoFileMap = new ConcurrentHashMap<>();
        channelToPlatFormMap = new ConcurrentHashMap<>();
        subscribeMap = new ConcurrentHashMap<>();

        if (!t809ServerEnable) {
            return;
        }

        // The anonymous initializer needs this reference to hand the manager to the encoder,
        // decoder and handler of each accepted connection.
        final T809Manager manager = this;
         // 添加T809通道
        ChannelInitializer<SocketChannel> channelInitializer = new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) throws Exception {

                // Inbound pipeline order: the encoder for writes, then the decoder, then an idle
                // handler firing after 180 seconds with no reads or writes, then the server
                // handler. The encoder and decoder get mode 2 here, whereas client links use 1.
                ch.pipeline()
                        .addLast(new T809DataEncoder(msgUtil, manager,2))
                        .addLast(new T809DataDecoder(manager,2))
                        .addLast("idleStateHandler", new IdleStateHandler(0, 0, 180))
                        .addLast(new T809ServerHandler()
			            .setEmailUtil(emailUtil).setRedisHelper(redisHelper)
			            .setRegisterManager(registerManager)
			            .setT809Manager(manager).setExchangeManager(exchangeManager)
		  				.setDeviceManager(deviceManager)
		  				.setF3ExecutorPoolCom(f3ExecutorPoolCom)
		  				.setVideoConfig(videoConfig).setMsgUtil(msgUtil)
		  				.setT809MsgUpManager(t809MsgUpManager));
            }
        };

        // 开启T809服务
        tcpServerExecutor = new TCPServerExecutor();
        // The server is started before platforms are loaded. A connection arriving in that window
        // finds empty maps and resolves to no platform.
        tcpServerExecutor.start(t809ServerPort, 64, 64, channelInitializer);


        //加载T809平台参数
        
        List<T809PlatformParam> t809PlatformParamList = t809SettingDao.getPlatFromAll();
        

        // A null or empty settings list ends init here, so no subscriptions are loaded and no
        // clients are dialed.
        if (t809PlatformParamList == null) {
            return;
        }
        if (t809PlatformParamList.size() == 0) {
            return;
        }

        for (T809PlatformParam t809PlatformParam : t809PlatformParamList) {
            T809PlatForm t809PlatForm = new T809PlatForm();
            t809PlatForm.setPlatformParam(t809PlatformParam);
            // Same indexing as putT809PlatformParam: one main key, plus one branch key for each
            // non-empty '#' piece.
            addressMap.put(t809PlatformParam.getIp()+"_"+t809PlatformParam.getCenterId(), t809PlatformParam.getId());
            String[] branchAddress=t809PlatformParam.getIpBranch().split("#");
            for(String b:branchAddress) {
    			if(StringUtils.isNotEmpty(b)) {
    				branchIPMap.put(b+"_"+t809PlatformParam.getCenterId(), t809PlatformParam.getId());
    			}
    		}
            platFormMap.put(t809PlatformParam.getId(), t809PlatForm);
        }

        //订阅信息
        List<Map<String, Object>> platToVechicles = t809SettingDao.getPlatToVechicleAll();
        String identification = null;
        // Only rows carrying a simcard_number key become subscriptions; that number is the device
        // identifier matched later in sendToMainByDeviceIdentification.
        for (Map<String, Object> map : platToVechicles) {
            if (map.containsKey("simcard_number")) {
                identification = String.valueOf(map.get("simcard_number"));
                subscribe(identification, String.valueOf(map.get("setting_id")));
            }
        }
        
        //启动已开启平台的T809主链路客户端
        for (String key : platFormMap.keySet()) {
            // A main link is dialed only when both serverStatus and mainClient are 1. With
            // serverStatus 1 but mainClient 0, the platform is registered yet no client is
            // started.
            T809PlatformParam platformParam = platFormMap.get(key).getPlatformParam();
            if (platformParam.getServerStatus().equals(1)) {
                if (platformParam.getMainClient().equals(1)) {
                	startT809Client(platformParam.getIp(), platformParam.getPort(), platformParam.getId(), platformParam.getCenterId());
                }
            }
        }

    }

    /**
     * 启动指定的T809 Client
     */
    public synchronized void startT809Client(String platIp, Integer platPort, String platId,Integer centerId) {
    	// Synchronized so that concurrent start requests dial and register one at a time, keeping
    	// setMainClient's close-then-replace step from interleaving.
    	final T809Manager manager = this;
        // 构造假的 应用配置
        ApplicationEntity applicationEntity = new ApplicationEntity();
        // The client handler receives this manager's own T809 server host and port through this
        // entity.
        applicationEntity.setHost(t809ServerHost);
        applicationEntity.setPort(t809ServerPort);

        ChannelInitializer<SocketChannel> channelInitializer = new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) throws Exception {
                // Outbound pipeline mirrors the server's, with mode 1 for the codec and a shorter
                // 50-second all-idle timeout before the client handler.
                ch.pipeline()
                        .addLast(new T809DataEncoder(msgUtil, manager,1))
                        .addLast(new T809DataDecoder(manager,1))
                        .addLast("idleStateHandler", new IdleStateHandler(0, 0, 50))
                        .addLast(new T809ClientHandler()
			                .setT809ServerEntity(applicationEntity)
			                .setMsgUtil(msgUtil).setEmailUtil(emailUtil)
			                .setExchangeManager(exchangeManager)
			                .setT809Manager(manager)
			                .setReUpGpsInfoManager(reUpGpsInfoManager)
			                .setCenterId(centerId)
			                .setWebClientManager(webClientManager));
            }
        };

        TCPClientExecutor tcpClientExecutor = null;
        try {
            tcpClientExecutor = new TCPClientExecutor();

            // Registration with setMainClient happens only after start returns. If start throws,
            // the failure is logged and the platform keeps whatever client it had.
            tcpClientExecutor.start(platIp, platPort, channelInitializer, this, platId,centerId);
            setMainClient(tcpClientExecutor,centerId);
        } catch (Exception e) {
            log.error("客户端启动失败", e);
        }
    }

    public void setMainClient(TCPClientExecutor tcpClientExecutor,Integer centerId) {
        // The platform is looked up by the executor's host, so registration succeeds only when
        // that host matches the ip used as the addressMap key.
        String id = addressMap.get(tcpClientExecutor.getHost()+"_"+centerId);
        T809PlatForm t809PlatForm = platFormMap.get(id);
        if (t809PlatForm != null) {
            // Any previous main-link channel is closed before replacement, leaving at most one
            // client per platform referenced from the map.
            if (t809PlatForm.getMainClient() != null) {
                if(t809PlatForm.getMainClient().getChannel()!=null){
                    t809PlatForm.getMainClient().getChannel().close();
                }
            }
            t809PlatForm.setMainClient(tcpClientExecutor);
        }
    }

    /**
     * 订阅信息设置
     *
     * @param devId
     * @param settingId
     */
    public void subscribe(String devId, String settingId) {
        // computeIfAbsent creates the set only on first use, and adding an already present setting
        // id changes nothing.
        Set<String> idSet = subscribeMap.computeIfAbsent(devId, k -> ConcurrentHashMap.newKeySet());
        idSet.add(settingId);
    }
    
    /**
     * 809 平台 订阅
     * @param t809ThirdPlatFormSubscribe
     */
    public void subscribe(T809ThirdPlatFormSubscribe t809ThirdPlatFormSubscribe) {
    	  // Same as the single-id form but adds every setting id in the request at once.
    	  Set<String> idSet = subscribeMap.computeIfAbsent(t809ThirdPlatFormSubscribe.getIdentification(), k -> ConcurrentHashMap.newKeySet());
          idSet.addAll(t809ThirdPlatFormSubscribe.getSettingIds());
    }
    
    /**
     * 809取消订阅
     * @param subscribe
     */
    public void removeSubscribe(T809ThirdPlatFormSubscribe subscribe) {
        Set<String> idSet = subscribeMap.get(subscribe.getIdentification());
        

        if (idSet == null) {
            return;
        }

        // When the last setting id is removed, the identifier itself is dropped, so
        // t809CheckProtocolType and the fan-out send treat it as unsubscribed.
        idSet.removeAll(subscribe.getSettingIds());
        if(idSet.size()==0) {
        	//该标识已无订阅平台，移除
        	subscribeMap.remove(subscribe.getIdentification());
        }
    }

    /**
     * 建立 通道与 id 的关系
     *
     * @param channel
     * @param id
     */
    public void setPlatChannel(Channel channel, String id) {
        // The key is the remote address's toString(). Callers of getCenterIdByChannel,
        // getPlatChannel and removeChannel must pass the same form.
        String key = channel.remoteAddress().toString();
        channelToPlatFormMap.put(key, id);
    }
    
    /**
     * 根据地址获取809中心id
     * @param remoteAddress
     * @return
     */
    public Integer getCenterIdByChannel(String remoteAddress) {
    	// An unknown address, or an address whose platform has since been removed, yields 0
    	// instead of null.
    	if (!channelToPlatFormMap.containsKey(remoteAddress)) {
            return 0;
        }

        String id = channelToPlatFormMap.get(remoteAddress);
        if (!platFormMap.containsKey(id)) {
            return 0;
        }

        T809PlatForm t809PlatForm = platFormMap.get(id);
        return t809PlatForm.getPlatformParam().getCenterId();
    }
    
    /**
     * 根据通道远程地址获取平台
     *
     * @param remoteAddress
     */
    public T809PlatForm getPlatChannel(String remoteAddress) {
    	// Uses the same two-step resolution as getCenterIdByChannel but returns the whole
    	// platform, or null on a miss.
    	if (!channelToPlatFormMap.containsKey(remoteAddress)) {
            return null;
        }

        String id = channelToPlatFormMap.get(remoteAddress);
        if (!platFormMap.containsKey(id)) {
            return null;
        }

        return platFormMap.get(id);
    }


    /**
     * 809向订阅该标识的主链路发送消息
     * @param t809Message
     * @param identification
     * @param protocolType 
     * @param notProtocolType 
     */
    public void sendToMainByDeviceIdentification(T809Message t809Message, String identification,String protocolType,String notProtocolType) {
        try {
        	// Any failure inside the loop, including an interrupt during the pause, is caught at
        	// the end. The remaining platforms are then skipped for this message.
        	if (t809Message == null || subscribeMap == null) {
                return;
            }
        	
            if (!subscribeMap.containsKey(identification)) {
                return;
            }

            Set<String> serverIdSet = subscribeMap.get(identification);
            
            TCPClientExecutor tcpClientExecutor = null;
            
            T809PlatForm t809PlatForm=null;
            T809PlatformParam t809PlatformParam=null;

            // Fans the one message out to every platform the identifier subscribes to, skipping
            // ids no longer in platFormMap.
            for (String id : serverIdSet) {

                t809PlatForm = platFormMap.get(id);
                if (t809PlatForm == null) {
                    continue;
                }

                tcpClientExecutor = t809PlatForm.getMainClient();
                
                t809PlatformParam=t809PlatForm.getPlatformParam();
                                
                //识别此808消息所属的协议类型是否在，此主链路配置中需要上传
                
                if((StringUtils.isNotEmpty(notProtocolType) && notProtocolType.contains(t809PlatformParam.getProtocolType()+","))
                		|| ((StringUtils.isNotEmpty(protocolType) && !protocolType.contains(t809PlatformParam.getProtocolType()+","))
                		)) {
                	// The platform is skipped when its type, followed by a comma, appears in
                	// notProtocolType, or when protocolType is given and does not contain it.
                	// Example: protocolType "1,3," sends to types 1 and 3 and skips type 2.
                	continue;
                }
                
                
                // An absent, unconnected or inactive main link means this platform gets no live
                // send.
                if (tcpClientExecutor == null || tcpClientExecutor.getChannel() == null || !tcpClientExecutor.getChannel().isActive()) {
                	// For message id 4608, the body goes through JSON into a MainVehicleInfo and
                	// is queued with the platform's ip and centerId so it can be re-uploaded
                	// later. Other message ids are dropped for this platform.
                	if(t809Message.getMsgHead().getMsgID().equals(4608)) {
                		//主链路不可用时缓存定位数据待补传
                		String t809MsgBodyStr=JSON.toJSONString(t809Message.getMsgBody());
                		MainVehicleInfo mainVehicleInfo=JSON.parseObject(t809MsgBodyStr, MainVehicleInfo.class);
                		
                		reUpGpsInfoManager.addGpsInfo(mainVehicleInfo,t809PlatformParam.getIp(),t809PlatformParam.getCenterId());
                		
                	}
                	
                    continue;
                }
                
                 /*协议类型为4时统计定位数量*/
                if(t809PlatformParam.getProtocolType()==4) {
                	// 定位是 0x1200 中数据类型为 0x1202(4610)的消息
                	if (t809Message.getMsgBody() instanceof MainVehicleInfo && Integer.valueOf(4610).equals(((MainVehicleInfo) t809Message.getMsgBody()).getDataType())) {
                		// Counted before the write and only for platforms of protocol type 4, so
                		// the count reflects attempted sends on live links.
                		redisCacheUtil.addProtocolTypeLoncationCount(t809PlatformParam.getProtocolType(),t809PlatformParam.getIp(),t809PlatformParam.getCenterId());                		
                	}
                }
                
                //赋值公共的头参数
                t809Message.getMsgHead().setMsgGNSSCenterId(t809PlatformParam.getCenterId());
                // These setters change the caller's shared head, so after the loop it holds the
                // last sent platform's ip and centerId.
                t809Message.getMsgHead().setServerIp(t809PlatformParam.getIp());
                
                // Each platform gets its own copy of the head, as the write encodes later on the
                // link's thread while the next platform's head is being set.
                T809Message platformMessage = new T809Message();
                platformMessage.setMsgHead(new T809MsgHead());
                // copyProperties takes a snapshot of the head fields just set. The body object
                // itself is shared by all platform copies.
                BeanUtils.copyProperties(t809Message.getMsgHead(), platformMessage.getMsgHead());
                platformMessage.setMsgBody(t809Message.getMsgBody());
                tcpClientExecutor.getChannel().writeAndFlush(platformMessage);
                log.debug("T809上传数据:{}|{}|{}|{}",identification,t809Message.getMsgHead().getServerIp()
                		,t809Message.getMsgHead().getMsgGNSSCenterId(),tcpClientExecutor.getChannel().remoteAddress());
               
                // Pauses 10 ms after each platform's write, so a device subscribed to N live
                // platforms blocks the caller for about N×10 ms.
                TimeUnit.MILLISECONDS.sleep(10);
            }
        } catch (Exception e) {
            // The exception is only logged; callers get no signal that delivery stopped partway.
            log.error("发送消息异常:{}",e.getMessage(),e);
        }
    }

    /**
     * 809消息向主链路发送
     *
     * @param t809Message
     * @param serverIp
     * @return 
     */
    public boolean sendToMainByServerIp(T809Message t809Message, String serverIp,Integer centerId) {
    	
    	// Resolves the platform by main ip and centerId. It returns false on a miss, or when the
    	// link is disabled or down, and true once the message has been handed to the channel.
    	String key=serverIp+"_"+centerId;
    	if (!addressMap.containsKey(key)) {
            return false;
        }
    	
        String id = addressMap.get(key);
        if (!platFormMap.containsKey(id)) {
            return false;
        }

        T809PlatForm t809PlatForm = platFormMap.get(id);
        if (t809PlatForm != null) {
            T809PlatformParam t809PlatformParam = t809PlatForm.getPlatformParam();
            // When the platform's mainClient flag is 0 or its mainStatus is 0, an existing
            // client's channel is closed and the send refused. If no client exists, the null check
            // below refuses it instead.
            if (t809PlatformParam.getMainClient() == 0 || t809PlatformParam.getMainStatus() == 0) {
                if (t809PlatForm.getMainClient() != null) {
                    if (t809PlatForm.getMainClient().getChannel() != null) {
                        t809PlatForm.getMainClient().getChannel().close();
                    }
                    return false;
                }
            }
        }
        
        TCPClientExecutor tcpClientExecutor = t809PlatForm.getMainClient();
        if (tcpClientExecutor == null) {
            return false;
        }
        Channel channel = tcpClientExecutor.getChannel();
        if (channel == null || !channel.isActive()) {
            return false;
        }
        
        // A copy of the message goes to the web side before the write, so it is sent there even if
        // the write later fails.
        WebClientManager.sendCheckT809MsgToWeb(msgUtil.getMsg(t809Message));

        channel.writeAndFlush(t809Message);
        return true;
    }

    /**
     * 向T809对应的主链路发送消息
     *
     * @param msg
     * @param t809PlatForm
     */
    public void sendToMainByT809Plat(T809Message msg, T809PlatForm t809PlatForm) {
        // Delegates using the platform's own main ip and centerId, discarding the boolean result.
        sendToMainByServerIp(msg, t809PlatForm.getPlatformParam().getIp(),t809PlatForm.getPlatformParam().getCenterId());
    }


    /**
     * 向从链路发送消息
     *
     * @param t809Message
     * @param serverIp
     */
    public void sendToBranchByServerIp(T809Message t809Message, String serverIp,Integer centerId) {
    	// Branch sends are keyed by the platform's main address, not by a branch address. They
    	// need only a non-null branch channel and do not check that it is active.
    	String key=serverIp+"_"+centerId;
    	if (!addressMap.containsKey(key)) {
            return;
        }
    	
        String id = addressMap.get(key);
        if (!platFormMap.containsKey(id)) {
            return;
        }
        T809PlatForm t809PlatForm = platFormMap.get(id);

        Channel channel = t809PlatForm.getBranchChannel();
        if (channel == null) {
            return;
        }
        WebClientManager.sendCheckT809MsgToWeb(msgUtil.getMsg(t809Message));
        channel.writeAndFlush(t809Message);
    }
    


    //关闭主链路
    public void closeMain(String serverIp,Integer centerId) throws Exception {
        // Logged at two levels with the same text.
        log.error("F3关闭主链路[" + serverIp + "],["+centerId+"]");
        log.info("F3关闭主链路[" + serverIp + "],["+centerId+"]");
        String key=serverIp+"_"+centerId;
        if (addressMap == null || !addressMap.containsKey(key)) {
            return;
        }

        String id = addressMap.get(key);

        if (platFormMap == null || !platFormMap.containsKey(id)) {
            return;
        }

        // A verifyCode of 0 and mainStatus of 0 are set in memory first, so updateStatusByMainIp
        // persists the closed state and sendToMainByServerIp starts refusing at once.
        platFormMap.get(id).getPlatformParam().setVerifyCode(0);
        platFormMap.get(id).getPlatformParam().setMainStatus(0);//只置为主链路无效
        updateStatusByMainIp(serverIp,centerId);
        // Waits 200 ms between persisting the status and closing the channel.
        TimeUnit.MILLISECONDS.sleep(200);
        TCPClientExecutor tcpClientExecutor = platFormMap.get(id).getMainClient();
         if (tcpClientExecutor != null && tcpClientExecutor.getChannel() != null) {
             tcpClientExecutor.getChannel().close();         
             // Clearing the channel keeps the executor registered but makes later sends see a null
             // channel and return false.
             platFormMap.get(id).getMainClient().setChannel(null); 
         }      
        
         // Pushes the current T809 status to the web side after the link is down.
         WebClientManager.sendCheckT809MsgToWeb(msgUtil.getT809StatusMsg());
        
          
         log.info("F3关闭主链路["+serverIp+"]信息-T809Manager:-VerifyCode>" + platFormMap.get(id).getPlatformParam().getVerifyCode());

        
    }

    /**
     * 关闭从链路
     *
     * @param centerId
     */
    public void closeBranch(String serverIp,Integer centerId) {
    	// Does nothing when the platform or its branch channel is unknown. Otherwise the branch
    	// channel is always closed and cleared at the end.
    	String key=serverIp+"_"+centerId;
    	
        if (addressMap == null || !addressMap.containsKey(key)) {
            return;
        }

        String id = addressMap.get(key);

        if (platFormMap == null || !platFormMap.containsKey(id)) {
            return;
        }

        Channel branchChannel = platFormMap.get(id).getBranchChannel();
        if (branchChannel == null) {
            return;
        }

        // A notice goes out first over the main link, and only when both the branch and main
        // channels are active. If either is down, the branch is closed without notice.
        if (branchChannel.isActive() && platFormMap.get(id).getMainClient() != null
                && platFormMap.get(id).getMainClient().getChannel() != null
                && platFormMap.get(id).getMainClient().getChannel().isActive()) {// 主链路已连接时通知从链路关闭
            BranchClose branchClose = new BranchClose();
            branchClose.setReasonCode(0);

            // Message id 4104 carrying a BranchClose body with reason code 0.
            T809Message t809Message = msgUtil.getT809Message(4104, centerId, branchClose);
            // Routed by the main client's host, so sendToMainByServerIp's status checks still
            // apply and can refuse the notice.
            sendToMainByServerIp(t809Message, platFormMap.get(id).getMainClient().getHost(),centerId);
        }

        // 关闭从链路通道
        branchChannel.close();
        platFormMap.get(id).setBranchChannel(null);
    }

    /**
     * 移除链路
     *
     * @param remoteAddress
     */
    public void removeChannel(String remoteAddress) {
        // Only the address-to-platform mapping goes; the platform and its links are left
        // untouched.
        channelToPlatFormMap.remove(remoteAddress);
    }

    /**
     * 根据主链路地址更新平台状态
     * @param mainIp
     * @param centerId
     * @throws Exception 
     */
    public void updateStatusByMainIp(String mainIp,Integer centerId) throws Exception {    	
    	// Persists the in-memory parameter object as it currently stands, so status fields must be
    	// set before calling. An unknown address is silently ignored.
    	T809PlatformParam t809PlatformParam=getPlatformParamByMainIp(mainIp,centerId);
    	if(t809PlatformParam==null) {
    		return;
    	}
    	
       t809SettingDao.updateStatus(t809PlatformParam);
    }
  
    
    /**
     * 根据从链路ip更新平台状态
     * @param branchIp
     * @param centerId
     * @throws Exception 
     */
    public void updateStatusByBranchIp(String branchIp,Integer centerId) throws Exception {
       	// Same as updateStatusByMainIp but resolves the platform through a branch-address key.
       	T809PlatformParam t809PlatformParam=getPlatformParamByBranchIp(branchIp,centerId);
    	if(t809PlatformParam==null) {
    		return;
    	}  
       t809SettingDao.updateStatus(t809PlatformParam);
    }

   
   
}
