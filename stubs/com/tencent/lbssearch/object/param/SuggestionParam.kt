// Replacement for the Tencent search service, not Tencent's code: a suggestion request.
package com.tencent.lbssearch.`object`.param

class SuggestionParam(val keyword: String?, val region: String?)
