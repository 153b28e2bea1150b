package com.kwai.network.core

/** Field 1: the action's params, a map<string, string>. */
class ActionEvent : ProtoMessage() {
    var params: Map<String, String>? = null

    /**
     * New entries merge onto the current params. A repeated key keeps its later value.
     */
    override fun mergeFrom(input: CodedInputStream) = apply { params = input.readStringMap(params) }
}

/** Field 1: the parameters that the ad listeners read, a map<string, string>. */
class ActionParams : ProtoMessage() {
    var parameters: Map<String, String>? = null

    override fun mergeFrom(input: CodedInputStream) = apply { parameters = input.readStringMap(parameters) }
}

/** Field 1: the landing page url; field 2: the deeplink. */
class ConversionAction : ProtoMessage() {
    var url: String? = null
    var deeplink: String? = null

    override fun mergeFrom(input: CodedInputStream): ConversionAction {
        while (true) {
            when (val tag = input.readTag()) {
                // 0 marks the end of the input or of the enclosing message.
                0 -> return this
                // Tag 10 is field 1, length-delimited. Tag 18 is field 2.
                10 -> url = input.readString()
                18 -> deeplink = input.readString()
                else -> if (!input.skipField(tag)) return this
            }
        }
    }
}
