/*
 * Turns JSON objects into datacenter beans and clears them again. Two list parsers read arrays
 * under different keys with different field mappings. parseDatacenter reads one flat object and is
 * the only parser that takes speedTestCost from the JSON. Each parser returns null only for null
 * input, and missing keys give 0 or an empty string rather than null. close wipes the connection
 * fields of whichever bean is passed to it.
 */
package com.veltetro.movingrtc.bean

import org.json.JSONObject

class GetDatacenterListBean : BaseBean() {
    override fun toString(): String {
        return "GetDatacenterListBean(id=$id, name=$name, url=$url, user=$user, password=$password, speedTestCost=$speedTestCost, agentUrl=$agentUrl, username=$username, datacenterId=$datacenterId, provider=$provider, datacenterDisplayName=$datacenterDisplayName, dataCreationTime=$dataCreationTime, speedState=$speedState, expectCount=$expectCount, latency=$latency, loss=$loss, connectionCost=$connectionCost)"
    }

    var url: String? = null
    var user: String? = null
    var password: String? = null
    var speedTestCost: Long = 0
    var agentUrl: String? = null
    var username: String? = null
    var datacenterId: String? = null
    var provider: String? = null
    var datacenterDisplayName: String? = null
    var dataCreationTime: Long = 0
    var id: Int? = null
    var name: String? = null
    /**
     * None of the parsers in this class assigns these five counters, so a parsed bean keeps 0 in
     * each of them.
     */
    var speedState = 0
    var expectCount = 0
    var latency = 0
    var loss = 0
    var connectionCost = 0

    /**
     * Clears the argument, not the receiver. id and the listed strings become null and
     * speedTestCost becomes 0, while name, user, dataCreationTime and the five counters keep their
     * values.
     */
    fun close(getDatacenterListBean: GetDatacenterListBean) {
        getDatacenterListBean.id = null
        getDatacenterListBean.url = null
        getDatacenterListBean.agentUrl = null
        getDatacenterListBean.username = null
        getDatacenterListBean.password = null
        getDatacenterListBean.datacenterId = null
        getDatacenterListBean.provider = null
        getDatacenterListBean.datacenterDisplayName = null
        getDatacenterListBean.speedTestCost = 0
    }

    companion object {
        fun parseDatacenterList(result: JSONObject?): List<GetDatacenterListBean>? {
            if (result == null) return null
            val beanList: MutableList<GetDatacenterListBean> =
                ArrayList<GetDatacenterListBean>()
            try {
                // A missing dcs key makes optJSONArray return null, so length() throws and the
                // catch returns an empty list. An entry that is not an object fails the same way,
                // and the list then holds only the beans parsed before that entry.
                val jsonArray = result.optJSONArray("dcs")
                for (i in 0 until jsonArray.length()) {
                    val datacenter = jsonArray.optJSONObject(i)
                    val bean = GetDatacenterListBean()
                    bean.id = datacenter.optInt("id")
                    bean.name = datacenter.optString("name")
                    bean.url = datacenter.optString("url")
                    bean.user = datacenter.optString("user")
                    bean.password = datacenter.optString("password")
                    bean.speedTestCost = 0
                    beanList.add(bean)
                }
            } catch (ignored: Exception) {
            }
            return beanList
        }

        fun parseDcList(result: JSONObject?): List<GetDatacenterListBean>? {
            if (result == null) return null
            val beanList: MutableList<GetDatacenterListBean> =
                ArrayList<GetDatacenterListBean>(100)
            try {
                // This reads the dcList key, not dcs. A missing key or a non-object entry ends
                // parsing the same way as in parseDatacenterList.
                val jsonArray = result.optJSONArray("dcList")
                for (i in 0 until jsonArray.length()) {
                    val datacenter = jsonArray.optJSONObject(i)
                    val bean = GetDatacenterListBean()
                    bean.id = datacenter.optInt("id")
                    bean.url = datacenter.optString("url")
                    bean.agentUrl = datacenter.optString("agentUrl")
                    bean.username = datacenter.optString("username")
                    // name and user are both filled from username, so all three hold the same
                    // text. speedTestCost is not read here and stays 0.
                    bean.name = datacenter.optString("username")
                    bean.user = datacenter.optString("username")
                    bean.password = datacenter.optString("password")
                    bean.datacenterId = datacenter.optString("datacenterId")
                    bean.provider = datacenter.optString("provider")
                    bean.datacenterDisplayName = datacenter.optString("datacenterDisplayName")
                    beanList.add(bean)
                }
            } catch (ignored: Exception) {
            }
            return beanList
        }

        fun parseDatacenter(result: JSONObject?): GetDatacenterListBean? {
            if (result == null) return null
            var bean: GetDatacenterListBean? = null
            try {
                bean = GetDatacenterListBean()
                bean.id = result.optInt("id")
                bean.name = result.optString("name")
                bean.url = result.optString("url")
                bean.user = result.optString("user")
                bean.password = result.optString("password")
                // optLong gives 0 when the key is absent. For example, {"id":3} yields id 3, empty
                // strings for the text fields and a cost of 0.
                bean.speedTestCost = result.optLong("speedTestCost")
            } catch (ignored: Exception) {
            }
            return bean
        }
    }
}
