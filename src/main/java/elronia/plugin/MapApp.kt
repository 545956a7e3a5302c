package elronia.plugin

/** 可打开的地图应用，openMapApp 的 idx 是它的序号 */
enum class MapApp { TencentMap, BaiduMap, AmapMap }
