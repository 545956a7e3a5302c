package elronia.plugin

/** 插件的 helper 取自这里，别处不读 */
object T0 {
    fun f_2(): Any? = null
}
