/*
 * Lists the message kinds passed through Android Handler messages, whose what field carries the
 * constant's ordinal, as Decoder and HeartbeatThread show with ordinal(). Because senders and
 * receivers agree only through these ordinals, reordering or inserting constants shifts every
 * later value, and both sides must use the same list. get maps a received what back to a constant,
 * falling back to Error for an unknown number.
 */
package tw.com.fensavia.streaminglib;

public enum MessageType {
	StartProgress,
	StartLocalDiscover,
	LocalDiscoverFail,
	StartRegister,
	RegisterConnecting,
	RegisterConnected,
	RegisterConnectedFail,
	RegisterFail,
	RegisterCancel,
	RegisterFinish,
	StartShutgunRegister,
	ShutgunRegisterFail,
	ShutgunFailGetServerIpFail,
	ShutgunFailNotConnectServer,
	ShutgunFailDeviceOffline,
	GotPeerAddress,
	SavePreferAddress,
	StartTCPConnection,	
	TCPConnecting,	
	TCPConnected,	
	TCPConnectionFail,
	StartUDPConnection,	
	UDPConnecting,	
	UDPConnected,	
	UDPConnectionFail,
	StartRelay,	
	RelayConnecting,	
	RelayConnected,
	RelayConnectionFail,
	StartSocketRx,
	StartServerSocketRx,
	StartDatagramRx,
	StartUPnP,
	UPnPFinish,
	
	/**
	 * Also returned by get for any out-of-range ordinal.
	 */
	Error,
	StreamingError,
	NoImage,
	LoginFail,
	LoginOk,
	LoginOKWithDefaultPassword,
	/**
	 * Posted by HeartbeatThread after three heartbeats without a reset.
	 */
	Disconnection,
	TooManyClients,
	UpdateImage,
	ImageFinished,
	UpdateInfo,
	UpdateFps,
	UpdateBps,
	AddByteCound,
	ToggleFrameZoom,
	FrameOnClick,
	SetNotification,
	SetNotificationResult,
	RegisterNotificationSuccess,
	RegisterNotificationSuccessButDeviceTurnedOff,
	RegisterNotificationFailTooManyIDs,
	RegisterNotificationFailStorageErr,
	UnregisterNotificationSuccess,
	UnregisterNotificationFail,
	QueryNotificationSettingSuccess,
	QueryNotificationSettingSuccessButDeviceTurnedOff,
	QuertNotificationSettingDeviceDeleted,
	QuertNotificationSettingDeviceDeletedAndTirnedOff,
	
	PlaybackUpdateImage,
	PlaybackUpdateInfo,
	PlaybackUpdateFps,
	PlaybackUpdateBps,
	PlaybackAddByteCound,
	/**
	 * Sent by decoders of channel 4 and up, with the playback channel number in arg1 and a Size in
	 * obj.
	 */
	PlaybackChangeSize,
	PlaybackGetDate,
	PlaybackDateList,
	PlaybackGetTime,
	PlaybackTimeList,
	PlaybackSetFile,
	PlaybackSetFileOK,
	PlaybackSetFileFail,
	PlaybackSetFileFailNoFile,
	PlaybackSetFileFailFileRecording,
	PlaybackSetFileFailFileCrash,
	PlaybackCommand,
	PlaybackCommandOK,
	PlaybackCommandFail,
	PlaybackPlayFinished,
	
	StorageIsSDCard,
	StorageIsUSBDevice,
	StorageIsUSBDeviceOtherPartitions,	
	StorageClear,
	StorageSetDone,
	
	ChannelIsRecording,
	ChannelIsNotRecording,
	SetRecordState,
	
	CapabilityPush,
	CapabilityRemotePlayback,
	CapabilityRemoteRecordControl,
	CapabilityEMailSet,
	CapabilityRemoteSetting,
	CapabilityRemotePushSetting,
	CapabilityMultiPartitionsUSB,
	
	DeviceInMenuSetting,
	
	EMailQuery,
	EMailAdd,
	EMailRemove,
	EMailInRX,
	EMailNotInRX,
	EMailAddOk,
	EMailAddFailTooMany,
	EMailRemoveOK,
	EMailRemoveFailRemovedBefore,
	
	PairingChannel,
	PairingChannelReturn,
	PairingFinish,
	PairingChannelResultSuccess,
	PairingChannelResultFail,
	
	FormatStorageUSB,
	FormatStorageUSBPartitions,
	FormatStorageSDCard,
	FormatStorageSchedule,
	PartitionAndFormatUSB,
	FormatStorageUSBSuccess,
	FormatStorageSDCardSuccess,
	FormatStorageUSBFail,
	FormatStorageSDCardFail,
	
	GetRemoteSetting,
	GetRemoteSettingSuccess,
	GetRemoteSettingFail,
	SetRemoteSetting,
	SetRemoteSettingResult,
	
	GetDeviceRecordType,
	GetDeviceRecordTypeReturn,
		
	EnterSettingMode,
	EnterSettingModeResult,
	ExitSettingMode,
	
	SetDeviceDateTime,
	SetDeviceDateTimeResult,
	
	GetDeviceDateTime,
	GetDeviceDateTimeResult,

	GetDeviceSystemInfo,
	GetDeviceSystemInfoReturn,
	
	
	CapabilityMotionArea_6x8,	
	GetPushSettingDeviceList,
	GetPushSettingDeviceListReturn,
	RemovePushSettingDeviceList,
	RemovePushSettingDeviceListResult,
	
	GetDeviceInfo,
	GetDeviceInfoChannelActiveMapResult,
	
	GetLanguageListForRemoteSetting,
	GetLanguageListForRemoteSettingResult,
	
	GetRfPowerStateForRemoteSetting,
	GetRfPowerStateForRemoteSettingResult,	
	SetRfPowerStateForRemoteSetting,
	SetRfPowerStateForRemoteSettingResult,
	
	ModifyPassword,
	GetStorageSupportState,
	DeviceRebootEvent,
	
	/**
	 * Sent by decoders of channels below 4, with the channel in arg1 and a Size in obj.
	 */
	ChangeSize,
	/**
	 * HeartbeatThread posts its packet ByteBuffer in obj.
	 */
	SendCommand,
	SendStart,
	SendStop,
	SendDisconnect,
	/**
	 * obj holds the file Uri of a written snapshot.
	 */
	ScanMedia,
	ShowToast,
	UIControl;

	/**
	 * Cached once, since values() builds a new array on every call.
	 */
	private static final MessageType[] values = MessageType.values();
	
	/**
	 * A negative or too-large ordinal raises ArrayIndexOutOfBoundsException, which maps to Error.
	 */
	public static MessageType get(int ord){
		MessageType ret = Error;
		try{
			ret = values[ord];
		} catch(ArrayIndexOutOfBoundsException e){
			ret = Error;
		}
		return ret;
	}
}
