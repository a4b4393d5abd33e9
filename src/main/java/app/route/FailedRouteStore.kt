package app.route

import app.model.Route

/**
 * 失败路由存储类
 * 记录连接失败的路由
 */
class FailedRouteStore {
    // 失败路由集合，用于存储所有失败的路由
    private val failedRoutes: MutableSet<Route> = mutableSetOf()

    /**
     * 将路由从失败列表中移除
     * @param route 需要移除的Route对象
     */
    @Synchronized
    fun removeFailedRoute(route: Route) {
        failedRoutes.remove(route)
    }

    /**
     * 将路由加入失败列表
     * @param failedRoute 发生失败的Route对象
     */
    @Synchronized
    fun addFailedRoute(failedRoute: Route) {
        // A route added twice is stored once, and one remove clears it.
        failedRoutes.add(failedRoute)
    }

    /**
     * 检查路由是否在失败列表中
     * @param route 需要检查的Route对象
     * @return 如果路由在失败列表中返回true，否则返回false
     */
    @Synchronized
    fun isFailedRoute(route: Route): Boolean {
        // Membership uses Route's equals and hashCode; all three methods lock the same instance,
        // so calls from different threads never interleave.
        return failedRoutes.contains(route)
    }

}
